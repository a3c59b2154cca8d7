/*
 * Maps a list index to the key of the item at that index.
 */
package com.ixlalio.sihaymenugestiondepedidos

private class FilterSectionItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override operator fun invoke(idx: Int): Any? = key(items[idx])
}
