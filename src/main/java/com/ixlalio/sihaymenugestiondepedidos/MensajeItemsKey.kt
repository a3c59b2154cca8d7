/*
 * Looks up the item at an index and returns the key given by the function.
 */
package com.ixlalio.sihaymenugestiondepedidos

class MensajeItemsKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    fun invoke(index: Int): Any? = key(items[index])
}
