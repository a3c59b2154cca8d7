package com.ixlalio.sihaymenugestiondepedidos

import kotlin.jvm.internal.Lambda

class MensajeItemsKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * The argument is taken as a list index; a non-number throws ClassCastException.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    fun invoke(index: Int): Any? = key(items[index])
}
