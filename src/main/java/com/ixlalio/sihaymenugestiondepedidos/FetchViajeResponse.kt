/*
 * Suspends to fetch one Viaje by id through the shared RetrofitClient service, returning
 * Retrofit's Response.
 */
package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.Viaje
import retrofit2.Response

internal suspend fun fetchViajeResponse(viajeId: String): Response<Viaje> {
    return RetrofitClient.apiService.getViajeById(viajeId)
}
