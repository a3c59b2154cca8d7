package com.ixlalio.sihaymenugestiondepedidos

import kotlin.jvm.internal.Lambda

class MensajeItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Maps a numeric index to the content type of the item at that position.
     */
    override fun invoke(p: Any?): Any? = invoke((p as Number).toInt())

    fun invoke(i: Int): Any? = contentType(items[i])
}
