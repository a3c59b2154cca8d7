/*
 * Deletes a trip on the server on the IO dispatcher, skipping null ids and printing errors instead
 * of throwing.
 */
package com.ixlalio.sihaymenugestiondepedidos

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteViajeIfPresent(viajeId: String?) {
    try {
        viajeId?.let {
            withContext(Dispatchers.IO) {
                deleteViajeOnServer(it)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
