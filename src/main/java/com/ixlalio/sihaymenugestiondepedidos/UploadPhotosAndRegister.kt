/*
 * Turns four captured bitmaps into temporary JPEG files, uploads each one to the server as a
 * multipart request, then registers the driver with the URLs those uploads return. Everything runs
 * in one try block, so a failed conversion or upload skips registration and ends in the catch
 * branch with an error toast. After a successful registration it stores a login session and the
 * profile image URL through SessionManager, then calls onSignUpSuccess.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Must run in a coroutine. All four bitmaps must be non-null: each one is read with !!, so a
 * missing photo throws and the user sees the photo-upload error toast instead of a registration
 * attempt.
 */
suspend fun uploadPhotosAndRegister(
    context: Context,
    onSignUpSuccess: () -> Unit,
    profileBitmap: MutableState<Bitmap?>,
    fullName: MutableState<String>,
    dniBitmap: MutableState<Bitmap?>,
    soatBitmap: MutableState<Bitmap?>,
    antecedentesBitmap: MutableState<Bitmap?>,
    email: MutableState<String>,
    phoneNumber: MutableState<String>,
    dni: MutableState<String>,
    brevete: MutableState<String>,
    matricula: MutableState<String>,
    password: MutableState<String>,
    asociacion: MutableState<String>,
    isLoading: MutableState<Boolean>) {

    try {
        // File de perfil
        val profileFile = bitmapToFile(context, profileBitmap.value!!, "profile_temp.jpg")
        // Every image part is sent as image/jpeg under the same form field name, "file".
        val profileBody = profileFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val profilePart = MultipartBody.Part.createFormData("file", profileFile.name, profileBody)
        // All four uploads share this folder value and the driver-name body; only the image part
        // and the per-document name change.
        val folderBody = "Mototaxista_Perfil".toRequestBody("text/plain".toMediaTypeOrNull())
        val driverNameBody = fullName.value.trim().toRequestBody("text/plain".toMediaTypeOrNull())
        // The profile image name is the trimmed full name itself, while the other documents add a
        // suffix, so " Ana Ruiz " gives "Ana Ruiz" here and "Ana Ruiz_DNI" for the DNI upload.
        val namePerfilBody = fullName.value.trim().toRequestBody("text/plain".toMediaTypeOrNull())

        // File de DNI
        val dniNamePart = (fullName.value.trim() + "_DNI").toRequestBody("text/plain".toMediaTypeOrNull())
        val dniFile = bitmapToFile(context, dniBitmap.value!!, "dni_temp.jpg")
        val dniBody = dniFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val dniPart = MultipartBody.Part.createFormData("file", dniFile.name, dniBody)

        // File de SOAT
        val soatNamePart = (fullName.value.trim() + "_SOAT").toRequestBody("text/plain".toMediaTypeOrNull())
        val soatFile = bitmapToFile(context, soatBitmap.value!!, "soat_temp.jpg")
        val soatBody = soatFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val soatPart = MultipartBody.Part.createFormData("file", soatFile.name, soatBody)

        // File de ANTECEDENTES
        val antecedentesNamePart = (fullName.value.trim() + "_Antecedentes").toRequestBody("text/plain".toMediaTypeOrNull())
        val antecedentesFile = bitmapToFile(context, antecedentesBitmap.value!!, "antecede_temp.jpg")
        val antecedentesBody = antecedentesFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val antecedentesPart = MultipartBody.Part.createFormData("file", antecedentesFile.name, antecedentesBody)

        // --- SUBIDAS SECUENCIALES ---
        val profileUpload = RetrofitClient.service.uploadImage(profilePart, folderBody, namePerfilBody, driverNameBody)
        // Each call suspends until the one before it returns, so the uploads run strictly in
        // order; if one fails, the earlier ones stay on the server.
        val dniUpload = RetrofitClient.service.uploadImage(dniPart, folderBody, dniNamePart, driverNameBody)
        val soatUpload = RetrofitClient.service.uploadImage(soatPart, folderBody, soatNamePart, driverNameBody)
        val antecedentesUpload = RetrofitClient.service.uploadImage(antecedentesPart, folderBody, antecedentesNamePart, driverNameBody)

        // --------- REGISTRO ----------
        val (success, msg, dataMap) = registerUser(
            fullName = fullName.value,
            email = email.value,
            phone = phoneNumber.value,
            dni = dni.value,
            brevete = brevete.value,
            matricula = matricula.value,
            password = password.value,
            fotoPerfil = profileUpload.url,
            fotoDni = dniUpload.url,
            fotoSoat = soatUpload.url,
            asociacion = asociacion.value,
            antecedentes = antecedentesUpload.url
        )

        // Loading is cleared before either result toast.
        isLoading.value = false
        if (success) {
            // A missing key in the response becomes an empty string, so a session can still be
            // created with an empty id, name or email.
            val userId = dataMap["id"] ?: ""
            val userName = dataMap["name"] ?: ""
            val userEmail = dataMap["email"] ?: ""

            val sessionManager = SessionManager(context)
            // Only id, name and email come from the server; the other session fields come straight
            // from the form state.
            sessionManager.createLoginSession(
                id = userId,
                name = userName,
                email = userEmail,
                phone = phoneNumber.value,
                dni = dni.value,
                brevete = brevete.value,
                matricula = matricula.value,
                password = password.value
            )
            // Stores the URL returned by the profile upload.
            sessionManager.saveProfileImagePath(profileUpload.url)

            Toast.makeText(context, "Registro exitoso", Toast.LENGTH_SHORT).show()
            onSignUpSuccess()
        } else {
            // Uses the server message unless it is blank.
            Toast.makeText(context, msg.ifBlank { "Error en el registro" }, Toast.LENGTH_LONG).show()
        }

    } catch (e: Exception) {
        // Clears loading here too, because an exception skips the reset above.
        isLoading.value = false
        e.printStackTrace()
        Toast.makeText(context, "Error subiendo fotos: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
    }
}
