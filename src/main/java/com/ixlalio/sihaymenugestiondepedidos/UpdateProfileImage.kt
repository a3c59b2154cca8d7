package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState

import com.ixlalio.sihaymenugestiondepedidos.network.UploadResponse

// ---------------------------------------------------------
// FUNCIÓN AUXILIAR (FUERA DEL COMPONENTE)
// ---------------------------------------------------------
fun updateProfileImage(
    response: UploadResponse,
    sessionManager: SessionManager,
    onImageUpdate: (String) -> Unit,
    profileImage: MutableState<String?>
) {
    // El parámetro de tiempo evita que se muestre la imagen anterior en caché
    val newImageUrl = response.url + "?t=${System.currentTimeMillis()}"
    // The timestamped URL, for example "...?t=1700000000000", is what gets saved, so later loads
    // also bypass the old cached image.
    sessionManager.saveProfileImagePath(newImageUrl)
    profileImage.value = newImageUrl
    onImageUpdate(newImageUrl)
}
