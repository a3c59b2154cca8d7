/*
 * A function that ignores its argument and always returns null.
 */
package com.ixlalio.sihaymenugestiondepedidos

object MensajeItemsDefaultNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
