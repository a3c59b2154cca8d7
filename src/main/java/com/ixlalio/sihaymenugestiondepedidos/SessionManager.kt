/*
 * Keeps the signed-in user's profile and two screen settings in the private "AppSession"
 * SharedPreferences file. createLoginSession writes the profile fields with the logged-in flag,
 * getUserDetails reads them back as a map keyed by the same constants, and logoutUser wipes the
 * whole file. Because logout clears everything, the profile image path and the TimePicker setting
 * also return to their defaults. Every write uses apply(), so the change is visible in memory at
 * once and reaches disk in the background.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("AppSession", Context.MODE_PRIVATE)

    companion object {
        const val KEY_IS_LOGGED_IN = "is_logged_in"
        // The stored key string is "mototaxi_id", not the constant's name; changing the string
        // would leave ids saved under the old key unread.
        const val KEY_USER_ID = "mototaxi_id"
        const val KEY_USER_NAME = "user_name"
        const val KEY_USER_EMAIL = "user_email"
        const val KEY_USER_PHONE = "user_phone"
        const val KEY_USER_DNI = "user_dni"
        const val KEY_USER_BREVETE = "user_brevete"
        const val KEY_USER_MATRICULA = "user_matricula"
        const val KEY_USER_PASSWORD = "user_password"
        const val KEY_PROFILE_IMAGE_PATH = "profile_image_path"
        const val KEY_TIME_PICKER_ENABLED = "time_picker_enabled"
    }

    fun createLoginSession(id: String, name: String, email: String, phone: String, dni: String, brevete: String, matricula: String, password: String) {
        val editor = prefs.edit()
        // All fields go through one editor and one apply(), so a reader never sees the logged-in
        // flag without the profile data beside it.
        editor.putBoolean(KEY_IS_LOGGED_IN, true)
        editor.putString(KEY_USER_ID, id)
        editor.putString(KEY_USER_NAME, name)
        editor.putString(KEY_USER_EMAIL, email)
        editor.putString(KEY_USER_PHONE, phone)
        editor.putString(KEY_USER_DNI, dni)
        editor.putString(KEY_USER_BREVETE, brevete)
        editor.putString(KEY_USER_MATRICULA, matricula)
        // The password is not kept on the device; one saved before is removed.
        editor.remove(KEY_USER_PASSWORD)
        editor.apply()
    }

    // Guardar ruta de imagen de perfil
    fun saveProfileImagePath(path: String) {
        val editor = prefs.edit()
        editor.putString(KEY_PROFILE_IMAGE_PATH, path)
        editor.apply()
    }

    // Obtener ruta de imagen de perfil
    fun getProfileImagePath(): String? {
        return prefs.getString(KEY_PROFILE_IMAGE_PATH, null)
    }

    // Guardar estado del TimePicker
    fun saveTimePickerState(isEnabled: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(KEY_TIME_PICKER_ENABLED, isEnabled)
        editor.apply()
    }

    // Obtener estado del TimePicker
    fun getTimePickerState(): Boolean {
        // This also returns true after logoutUser, since clear() removes any stored choice.
        return prefs.getBoolean(KEY_TIME_PICKER_ENABLED, true) // Por defecto activado
    }

    fun isLoggedIn(): Boolean {
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false)
    }

    fun logoutUser() {
        val editor = prefs.edit()
        editor.clear()
        editor.apply()
    }

    /**
     * An entry is null when its key was never written or was cleared. The password entry is null
     * after createLoginSession, which removes that key.
     */
    fun getUserDetails(): HashMap<String, String?> {
        val user = HashMap<String, String?>()
        user[KEY_USER_ID] = prefs.getString(KEY_USER_ID, null)
        user[KEY_USER_NAME] = prefs.getString(KEY_USER_NAME, null)
        user[KEY_USER_EMAIL] = prefs.getString(KEY_USER_EMAIL, null)
        user[KEY_USER_PHONE] = prefs.getString(KEY_USER_PHONE, null)
        user[KEY_USER_DNI] = prefs.getString(KEY_USER_DNI, null)
        user[KEY_USER_BREVETE] = prefs.getString(KEY_USER_BREVETE, null)
        user[KEY_USER_MATRICULA] = prefs.getString(KEY_USER_MATRICULA, null)
        user[KEY_USER_PASSWORD] = prefs.getString(KEY_USER_PASSWORD, null)
        user[KEY_PROFILE_IMAGE_PATH] = prefs.getString(KEY_PROFILE_IMAGE_PATH, null)
        return user
    }
}
