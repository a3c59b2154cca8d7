/*
 * Turns an item-based key function into an index-based one via items[index].
 */
package com.ixlalio.sihaymenugestiondepedidos

private class YearPickerItemKey(
	private val key: (Any?) -> Any,
	private val items: List<Int>
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
