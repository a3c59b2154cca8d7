/*
 * Turns the map back to face north in a one-second animation, keeping the current target, zoom and
 * tilt so only the rotation changes. Being a suspend function, it must run in a coroutine and
 * waits for the animation to end.
 */
package com.ixlalio.sihaymenugestiondepedidos

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.CameraPositionState

suspend fun resetCameraBearing(cameraPositionState: CameraPositionState) {
    val cameraUpdate = CameraUpdateFactory.newCameraPosition(
        CameraPosition.builder()
            .target(cameraPositionState.position.target)
            .zoom(cameraPositionState.position.zoom)
            .tilt(cameraPositionState.position.tilt)
            .bearing(0f) // ✅ Resetear a norte (0 grados)
            .build()
    )
    cameraPositionState.animate(
        update = cameraUpdate,
        durationMs = 1000
    )
}
