/*
 * Animates the camera over one second onto the user's current location, and does nothing while
 * that location is null.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

suspend fun zoomToCurrentUser(currentUserLocation: MutableState<LatLng?>, cameraPositionState: CameraPositionState) {
    val loc = currentUserLocation.value
    if (loc != null) {
        // Zoom 18 is closer than the zoom 16 fallback in centerCameraOnRoute.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(loc, 18f)
        cameraPositionState.animate(cameraUpdate, 1000)
    }
}
