/*
 * Turns an item's content-type function into one taking an index; any Number index is converted to
 * Int.
 */
package com.ixlalio.sihaymenugestiondepedidos

class MensajeItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    fun invoke(index: Int): Any? = contentType(items[index])
}
