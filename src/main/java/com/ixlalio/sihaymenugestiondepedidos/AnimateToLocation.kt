package com.ixlalio.sihaymenugestiondepedidos

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

/**
 * Anima la cámara del mapa a una ubicación específica
 */
suspend fun animateToLocation(state: CameraPositionState, latLng: LatLng) {
    // The zoom is fixed at 18.5 regardless of the current camera zoom.
    val update = CameraUpdateFactory.newLatLngZoom(latLng, 18.5f)
    state.animate(update)
}
