package com.ixlalio.sihaymenugestiondepedidos

import kotlin.jvm.internal.Lambda

/**
 * Single-argument function that always returns null, for any input.
 */
object MensajeItemsDefaultNull : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
