/*
 * Animates the map over one second to the user's current location at zoom 18. When that location
 * is still null, it does nothing and returns at once.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

suspend fun zoomToUserLocation(
    cameraPositionState: CameraPositionState,
    currentUserLocation: MutableState<LatLng?>
) {
    currentUserLocation.value?.let { location ->
        cameraPositionState.animate(
            update = CameraUpdateFactory.newLatLngZoom(location, 18f),
            durationMs = 1000
        )
    }
}
