/*
 * Sends the driver's first location to the backend over REST, then emits it over the socket and
 * logs it. The socket emit happens only if the REST update succeeded.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.location.Location
import android.util.Log
import com.ixlalio.sihaymenugestiondepedidos.network.LocationData
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager

internal suspend fun sendInitialLocation(userId: String?, locData: LocationData, location: Location) {
    try {
        RetrofitClient.apiService.updateLocation(userId.toString(), locData)
    } catch (e: Exception) {
        e.printStackTrace()
        // Returning here means the socket never emits a location the REST call failed to store.
        return
    }

    // Intentar emitir la ubicación inicial por socket
    try {
        // The !! throws on a null userId, and the catch below absorbs that, so the log line is
        // skipped.
        SocketManager.emitDriverLocationUpdate(userId!!, location.latitude, location.longitude)
        Log.d("LocationTracker", "Initial location sent: ${location.latitude}, ${location.longitude}")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
