/*
 * Wraps a span function that takes an item value, so a lazy grid can call it with an index
 * instead.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class YearPickerItemSpan(
	private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
	private val items: List<Int>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
	/**
	 * The Int at items[index] is boxed to Any before it reaches span.
	 */
	override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
		span(scope, items[index])
}
