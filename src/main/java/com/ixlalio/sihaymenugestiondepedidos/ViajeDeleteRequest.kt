/*
 * Sends the trip delete call through the Retrofit API service, and any error reaches the caller.
 */
package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient

suspend fun deleteViajeOnServer(viajeId: String) {
    RetrofitClient.apiService.deleteViaje(viajeId)
}
