/*
 * Draws one entry of a lazy list of filter labels as a styled chip. The chip is marked selected
 * when its label equals the current filter, and a click passes that label to the handler.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FilterSectionItemContent(
    private val items: List<String>,
    private val selectedFilter: String,
    private val onFilterSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val filter: String = items[index]
        // Selection is decided by string equality, so duplicate labels would all show as selected.
        val isSelected: Boolean = selectedFilter == filter
        // The click callback is rebuilt only when the handler or the filter changes
        val onClick = remember(onFilterSelected, filter) { FilterSelectCallback(onFilterSelected, filter) }
        FilterChipStyled(label = filter, isSelected = isSelected, onClick = onClick)
    }
}
