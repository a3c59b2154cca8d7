package com.ixlalio.sihaymenugestiondepedidos

internal object FilterSectionDefaultKey : (Any?) -> Nothing? {
    /**
     * Always null, so items get no explicit key unless one is supplied.
     */
    public override operator fun invoke(item: Any?): Nothing? = null
}
