package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient

/**
 * Invoca el endpoint remoto `finalizeViaje` y devuelve la respuesta.
 */
suspend fun finalizeViajeRequest(viajeId: String) =
    RetrofitClient.apiService.finalizeViaje(viajeId)
