/*
 * Maps a list index to the content type of the item at that index.
 */
package com.ixlalio.sihaymenugestiondepedidos

internal class FilterSectionContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override operator fun invoke(idx: Int): Any? = contentType(items[idx])
}
