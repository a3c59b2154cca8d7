package com.ixlalio.sihaymenugestiondepedidos

private object YearPickerNoKey : (Any?) -> Any? {
	/**
	 * Returns null for every item, so no item gets an explicit key.
	 */
	override fun invoke(p1: Any?): Any? = null
}
