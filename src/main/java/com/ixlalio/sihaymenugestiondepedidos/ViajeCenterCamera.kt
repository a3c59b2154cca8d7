/*
 * Frames the map camera once on a box holding the user, the pickup site and any dropoff, and
 * fetches a route first if none is stored. The shared hasCenteredCamera flag is set on success or
 * failure, so later calls return at once.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState

suspend fun centerCameraOnRoute(
    dropoffLocation: LatLng?,
    initialPos: LatLng,
    cameraPositionState: CameraPositionState,
    hasCenteredCamera: MutableState<Boolean>,
    currentUserLocation: MutableState<LatLng?>,
    pickupSite: MutableState<LatLng?>,
    routeInfo: MutableState<Pair<List<LatLng>, String>?>
) {
    val currentLocation = currentUserLocation.value
    // Nothing happens until the user location is known, so calling again once it arrives still
    // centers.
    if (hasCenteredCamera.value || currentLocation == null) return

    val boundsBuilder = LatLngBounds.Builder()
    boundsBuilder.include(currentLocation)
    pickupSite.value?.let { boundsBuilder.include(it) }
    dropoffLocation?.let { boundsBuilder.include(it) }

    try {
        val apiKey = "YOUR_GOOGLE_MAPS_API_KEY"
        // Falls back from dropoff to pickup to initialPos; with no dropoff but a pickup set, the
        // route ends at the pickup.
        val targetDest = dropoffLocation ?: pickupSite.value ?: initialPos
        if (routeInfo.value == null) {
            val freshRoute = getDirections(currentLocation, targetDest, apiKey)
            // An empty route is not stored, so routeInfo stays null.
            if (freshRoute.first.isNotEmpty()) routeInfo.value = freshRoute
        }
        
        val paddingPx = 180
        // With only the user included, the bounds collapse to that single point.
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), paddingPx)
        cameraPositionState.animate(cameraUpdate, 1000)
        hasCenteredCamera.value = true
    } catch (e: Exception) {
        // Route lookup or bounds animation failed: just zoom in on the user.
        cameraPositionState.animate(CameraUpdateFactory.newLatLngZoom(currentLocation, 16f))
        hasCenteredCamera.value = true
    }
}
