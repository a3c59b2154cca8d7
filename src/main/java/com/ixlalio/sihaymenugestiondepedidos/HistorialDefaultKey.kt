/*
 * Key function that returns null for every item it is given.
 */
package com.ixlalio.sihaymenugestiondepedidos

private object HistorialDefaultKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
