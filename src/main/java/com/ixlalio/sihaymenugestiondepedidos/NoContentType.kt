package com.ixlalio.sihaymenugestiondepedidos

object NoContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so no content type is given.
     */
    override fun invoke(item: Any?): Any? = null
}
