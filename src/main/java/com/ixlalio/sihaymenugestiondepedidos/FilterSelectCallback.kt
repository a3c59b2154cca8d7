/*
 * Binds one filter label to a selection handler, giving a no-argument click callback.
 */
package com.ixlalio.sihaymenugestiondepedidos

internal class FilterSelectCallback(
    private val onFilterSelected: (String) -> Unit,
    private val filter: String
) : () -> Unit {
    override operator fun invoke() {
        onFilterSelected(filter)
    }
}
