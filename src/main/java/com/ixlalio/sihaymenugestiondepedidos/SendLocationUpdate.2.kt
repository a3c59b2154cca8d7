package com.ixlalio.sihaymenugestiondepedidos

import android.location.Location

import com.ixlalio.sihaymenugestiondepedidos.network.LocationData
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient

/**
 * 🧠 Envía la actualización de ubicación al backend.
 */
suspend fun sendLocationUpdate(currentUserId: String, location: Location) {
    try {
        // Failures are logged and dropped, and the next callback tick sends a newer fix anyway.
        RetrofitClient.apiService.updateLocation(currentUserId, LocationData(location.latitude, location.longitude))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
