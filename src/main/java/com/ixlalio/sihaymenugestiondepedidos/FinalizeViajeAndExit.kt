package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 💥 Finalizar viaje en servidor y regresar al menú principal
 */
suspend fun finalizeViajeAndExit(viajeId: String?, context: Context) {
    // Any failure to notify the server is swallowed here, so the user always reaches the main
    // menu.
    try {
        // 1. Avisar al servidor en segundo plano
        viajeId?.let { id ->
            withContext(Dispatchers.IO) {
                // A null viajeId skips the server call entirely and only exits.
                finalizeViajeRequest(id)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Si falla, lo ignoramos y salimos de todas formas.
    }

    // 2. Salir al menú principal ✅
    withContext(Dispatchers.Main) {
        returnToMain(context)
    }
}
