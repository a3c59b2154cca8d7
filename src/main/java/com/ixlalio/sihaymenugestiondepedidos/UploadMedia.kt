package com.ixlalio.sihaymenugestiondepedidos

import android.util.Log
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads a chat file ("image" or "audio") into the chat's folder and returns its URL, or null
 * when the upload fails.
 */
internal suspend fun uploadMedia(file: File, type: String, folder: String): String? {
    return try {
        val mimeType = if (type == "audio") "audio/mp4" else "image/jpeg"
        val filePart = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mimeType.toMediaTypeOrNull()))
        val folderBody = folder.toRequestBody("text/plain".toMediaTypeOrNull())
        val response = if (type == "audio") {
            RetrofitClient.apiService.uploadAudio(filePart, folderBody)
        } else {
            RetrofitClient.apiService.uploadImage(filePart, folderBody)
        }
        response.url
    } catch (e: Exception) {
        Log.e("MensajeScreen", "Error subiendo $type: ${e.message}")
        null
    }
}
