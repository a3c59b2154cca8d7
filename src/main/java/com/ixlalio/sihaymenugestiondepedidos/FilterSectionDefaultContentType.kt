package com.ixlalio.sihaymenugestiondepedidos

internal object FilterSectionDefaultContentType : (Any?) -> Nothing? {
    /**
     * Always null, so items get no explicit content type unless one is supplied.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
