/*
 * Pushes driver locations to the backend through two overloads. The nullable version updates over
 * REST first and, only on success, emits over the socket, skipping the emit when userId or
 * location is null. The non-null version updates over REST only and prints any error.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.location.Location
import com.ixlalio.sihaymenugestiondepedidos.network.LocationData
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager

internal suspend fun sendLocationUpdate(userId: String?, locData: LocationData, location: Location?) {
    try {
        RetrofitClient.apiService.updateLocation(userId.toString(), locData)
    } catch (e: Exception) {
        e.printStackTrace()
        // A REST failure skips the socket emit entirely.
        return
    }

    // Emitir la actualización por socket si hay usuario y ubicación
    try {
        if (userId != null && location != null) {
            SocketManager.emitDriverLocationUpdate(userId, location.latitude, location.longitude)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 🧠 Envía la actualización de ubicación al backend.
 */
suspend fun sendLocationUpdate(currentUserId: String, location: Location) {
    try {
        // This overload builds its LocationData from the location's latitude and longitude instead
        // of taking one from the caller.
        RetrofitClient.apiService.updateLocation(currentUserId, LocationData(location.latitude, location.longitude))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
