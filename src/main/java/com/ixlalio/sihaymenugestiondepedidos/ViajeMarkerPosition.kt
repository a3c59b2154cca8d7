/*
 * Moves a map marker straight to a new location, with no animation.
 */
package com.ixlalio.sihaymenugestiondepedidos

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.MarkerState

suspend fun setMarkerPosition(markerState: MarkerState, location: LatLng) {
    markerState.position = location
}
