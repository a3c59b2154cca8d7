package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.AcceptViajeRequest
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient

import org.json.JSONObject

/**
 * Envía la solicitud al backend para aceptar el viaje; devuelve si el backend la aceptó.
 */
suspend fun sendAcceptViaje(sessionManager: SessionManager, data: JSONObject, viajeId: String): Boolean {
    return try {
        val userDetails = sessionManager.getUserDetails()
        // Missing user details fall back to a default name and an empty phone rather than failing.
        val name = userDetails[SessionManager.KEY_USER_NAME] ?: "Conductor"
        val phone = userDetails[SessionManager.KEY_USER_PHONE] ?: ""
        val price = data.optString("price")
        RetrofitClient.apiService.acceptViaje(
            viajeId,
            AcceptViajeRequest(phone, name, price.ifBlank { null })
        )
        true
    } catch (e: Exception) {
        // A network error or a refusal by the server is logged and returned as false.
        e.printStackTrace()
        false
    }
}
