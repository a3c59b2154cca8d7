/*
 * Turns an item-based content-type function into an index-based one by looking up items[index].
 */
package com.ixlalio.sihaymenugestiondepedidos

private class YearPickerContentType(
	private val contentType: (Any?) -> Any?,
	private val items: List<Int>
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType(items[index])
}
