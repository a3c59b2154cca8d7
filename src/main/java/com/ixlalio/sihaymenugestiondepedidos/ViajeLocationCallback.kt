/*
 * Takes each location fix, stores it in the shared Compose state, sends it to the server at most
 * once per 5 seconds, and animates the map camera to it on the first fix. The caller owns
 * lastUpdateTime and isFirstLocationUpdate, so their values carry over between callbacks.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 🧠 Callback para actualizaciones de ubicación
 */
class ViajeLocationCallback(
    private val lastUpdateTime: MutableState<Long>,
    private val currentUserId: String?,
    private val scope: CoroutineScope,
    private val currentUserLocation: MutableState<LatLng?>,
    private val isFirstLocationUpdate: MutableState<Boolean>,
    private val cameraPositionState: CameraPositionState
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        // A result with no last location is ignored.
        result.lastLocation?.let { location ->
            val userLatLng = LatLng(location.latitude, location.longitude)
            currentUserLocation.value = userLatLng

            // Envía la ubicación al servidor como máximo cada 5 segundos
            val currentTime = System.currentTimeMillis()
            // The gap must be strictly greater: with the last send at 10000 ms, a fix at 14000 ms
            // is skipped and one at 15001 ms is sent. A null user id never sends.
            if (currentTime - lastUpdateTime.value > 5000L && currentUserId != null) {
                // The time is stamped before the send is launched, so fixes that arrive within the
                // window are skipped even while a send is still running.
                lastUpdateTime.value = currentTime
                scope.launch(Dispatchers.IO) { sendLocationUpdate(currentUserId, location) }
            }

            if (isFirstLocationUpdate.value) {
                scope.launch { animateToLocation(cameraPositionState, userLatLng) }
                // The flag is cleared as soon as the animation is launched, not when it finishes,
                // so later fixes never start a second one.
                isFirstLocationUpdate.value = false
            }
        }
    }
}
