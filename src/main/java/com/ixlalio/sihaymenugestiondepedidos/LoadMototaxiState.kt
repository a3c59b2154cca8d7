/*
 * Fetches the driver record for userId, stores its profile photo path in the session, and applies
 * its balance to the Compose saldo state on the main thread. A 404 opens the menu dialog, and any
 * other failure ends the call quietly. Only after this succeeds does it look up an active trip by
 * the record's phone number, which it shows before stopping. If there is no trip, it looks up an
 * active order by userId and shows it. Network calls run on the caller's dispatcher, and each UI
 * update switches to Dispatchers.Main.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import com.ixlalio.sihaymenugestiondepedidos.network.MototaxiResponse
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun loadMototaxiState(
    userId: String,
    sessionManager: SessionManager,
    saldo: MutableDoubleState,
    context: Context,
    showDialog: MutableState<Boolean>
) {
    // Every catch branch below returns, so mt is always assigned when execution reaches the trip
    // lookup.
    lateinit var mt: MototaxiResponse
    try {
        mt = RetrofitClient.apiService.getMototaxi(userId)
        // Si el backend provee una ruta de foto, guardarla en sesión
        mt.fotoPerfil?.let { foto ->
            val existing = sessionManager.getProfileImagePath()
            // A stored value such as "<foto>?t=123" still contains foto, so the path and timestamp
            // are rewritten only when the backend sends a different photo path.
            if (existing == null || !existing.contains(foto)) {
                // guardamos con timestamp
                sessionManager.saveProfileImagePath("$foto?t=${System.currentTimeMillis()}")
            }
        }
        withContext(Dispatchers.Main) {
            applyMototaxiSaldo(mt, saldo)
        }
    } catch (e: HttpException) {
        // Only a 404 opens the dialog; other HTTP errors just return.
        if (e.code() == 404) setMenuMainShowDialog(showDialog, true)
        return
    } catch (e: Exception) {
        // Silenciar o loguear si se prefiere
        return
    }

    // Si lo anterior fue exitoso, buscar viaje primero, luego pedido
    val celular = mt.celular
    // A null or blank phone number skips the trip lookup and goes straight to the order lookup.
    if (!celular.isNullOrBlank()) {
        // Primero buscar viaje
        val viaje = try {
            // A failed trip request counts as no trip, so the order lookup still runs.
            RetrofitClient.apiService.getActiveTrip(celular)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        
        if (viaje != null) {
            try {
                withContext(Dispatchers.Main) {
                    showViaje(context, viaje)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An active trip takes precedence, so the order lookup is skipped even if showing the
            // trip failed.
            return
        }
    }

    // Si no hay viaje, buscar pedido
    try {
        val order = RetrofitClient.apiService.getActiveOrder(userId)
        if (order != null) {
            withContext(Dispatchers.Main) {
                showOrder(context, order)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
