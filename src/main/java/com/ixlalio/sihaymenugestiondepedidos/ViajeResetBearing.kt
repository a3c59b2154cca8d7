package com.ixlalio.sihaymenugestiondepedidos

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.CameraPositionState

suspend fun resetCameraBearing(cameraPositionState: CameraPositionState) {
    // Keeps the current target, zoom and tilt and turns only the bearing back to north (0).
    val cu = CameraUpdateFactory.newCameraPosition(
        CameraPosition.builder()
            .target(cameraPositionState.position.target)
            .zoom(cameraPositionState.position.zoom)
            .tilt(cameraPositionState.position.tilt)
            .bearing(0f)
            .build()
    )
    cameraPositionState.animate(cu, 1000)
}
