package com.ixlalio.sihaymenugestiondepedidos

object NoItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no explicit key is given.
     */
    override fun invoke(p1: Any?): Any? = null
}
