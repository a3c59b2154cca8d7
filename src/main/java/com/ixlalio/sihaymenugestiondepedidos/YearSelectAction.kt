/*
 * Binds one fixed year to onYearSelected as a no-argument action.
 */
package com.ixlalio.sihaymenugestiondepedidos

private class YearSelectAction(
	private val onYearSelected: (Int) -> Unit,
	private val year: Int
) : () -> Unit {
	override fun invoke() = onYearSelected(year)
}
