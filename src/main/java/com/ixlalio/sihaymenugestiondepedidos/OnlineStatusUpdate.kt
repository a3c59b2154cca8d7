/*
 * Records a driver's online or offline switch in two steps. First the status is sent to the REST
 * API, and only if that succeeds is the change broadcast over the socket, along with the last
 * known location, name, profile image path and matricula value. Failures in either step are logged
 * and not thrown.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.location.Location
import android.util.Log

import androidx.compose.runtime.MutableState

import com.ixlalio.sihaymenugestiondepedidos.network.OnlineStatusRequest
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager

suspend fun updateOnlineStatusAndEmit(
    userId: String?,
    newStatus: Boolean,
    sessionManager: SessionManager,
    currentUserLocation: MutableState<Location?>
    ) {
        // With no user id, nothing is sent to the API or the socket.
        if (userId == null) return
        try {
        RetrofitClient.apiService.updateOnlineStatus(userId, OnlineStatusRequest(newStatus))
        } catch (e: Exception) {
        Log.e("MenuMain", "Error actualizando estado en línea", e)
        // Returning here keeps the socket from announcing a status that the server did not store.
        return
        }
        try {
        val userData = sessionManager.getUserDetails()
        // Both coordinates are null when no location has been captured yet.
        val lat = currentUserLocation.value?.latitude
        val lon = currentUserLocation.value?.longitude
        SocketManager.emitDriverStatusChange(
        driverId = userId,
        onlineStatus = newStatus,
        latitude = lat,
        longitude = lon,
        driverName = userData[SessionManager.KEY_USER_NAME],
        photoUrl = sessionManager.getProfileImagePath(),
        car = userData[SessionManager.KEY_USER_MATRICULA]
        )
        Log.d("MenuMain", "Estado en línea actualizado: $newStatus")
        } catch (e: Exception) {
        Log.e("MenuMain", "Error actualizando estado en línea", e)
        }
        }
