/*
 * Animates scrolling so the item just before targetIndex becomes the first visible row.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.lazy.LazyListState

suspend fun wheelPickerScroll(
	listState: LazyListState,
	targetIndex: Int
) {
	listState.animateScrollToItem(targetIndex - 1)
}
