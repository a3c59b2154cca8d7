/*
 * Decides, on each creation, whether to show the Compose login/signup/home flow or to jump
 * straight back to another screen recorded in AppStateManager. A DESTINATION extra overwrites the
 * recorded screen, and MainScreen later reads it to pick its first screen. On a fresh launch
 * without that extra, reopenSavedScreen maps the recorded name to an activity class, copies that
 * screen's saved data into extras, starts it and finishes this activity. The same AppStateManager
 * instance is passed to MainScreen, so both paths share one record of the current screen.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appStateManager = AppStateManager(this)
        // DESTINATION picks the login, signup or home screen through the saved screen that
        // MainScreen reads; without it, a screen recorded by AppStateManager is reopened.
        when (intent.getStringExtra("DESTINATION")) {
            "login" -> appStateManager.saveCurrentActivity(AppStateManager.ACTIVITY_LOGIN)
            "signup" -> appStateManager.saveCurrentActivity(AppStateManager.ACTIVITY_SIGNUP)
            "home" -> appStateManager.saveCurrentActivity(AppStateManager.ACTIVITY_MAIN)
            else -> if (savedInstanceState == null && reopenSavedScreen(appStateManager)) return
        }
        // Reached when a DESTINATION was given, when the activity is being recreated
        // (savedInstanceState not null), or when the recorded screen has no activity of its own.
        // MainScreen then chooses what to show.
        setContent {
            SihayMenuGestionDePedidosTheme {
                MainScreen(appStateManager = appStateManager)
            }
        }
    }

    /**
     * Starts the screen that was open last, handing it the saved data under its extra names
     * (pickupAddr -> PICKUP_ADDR, year -> FILTER_YEAR), and leaves it as the task root.
     */
    private fun reopenSavedScreen(state: AppStateManager): Boolean {
        val saved = state.getCurrentActivity()
        // Login, signup, main, null or any unknown name fall to else and return false, so onCreate
        // goes on to setContent.
        val target = when (saved) {
            AppStateManager.ACTIVITY_VIAJE -> ViajeActivity::class.java
            AppStateManager.ACTIVITY_ORDEN -> OrdenActivity::class.java
            AppStateManager.ACTIVITY_MENSAJE -> MensajeActivity::class.java
            AppStateManager.ACTIVITY_COMPLETADO -> CompletadoActivity::class.java
            AppStateManager.ACTIVITY_HISTORIAL -> HistorialActivity::class.java
            AppStateManager.ACTIVITY_CALENDARIO -> CalendarioActivity::class.java
            AppStateManager.ACTIVITY_PERFIL -> PerfilActivity::class.java
            AppStateManager.ACTIVITY_INFORMACION -> InformacionActivity::class.java
            AppStateManager.ACTIVITY_RECUPERAR_CONTRASENA -> RecuperarContrasenaActivity::class.java
            AppStateManager.ACTIVITY_CODIGO_CONTRASENA -> CodigoContrasenaActivity::class.java
            AppStateManager.ACTIVITY_CAMBIA_CONTRASENA -> CambiaContrasenaActivity::class.java
            AppStateManager.ACTIVITY_CONFIRMACION_CONTRASENA -> ConfirmacionContrasenaActivity::class.java
            else -> return false
        }
        val intent = Intent(this, target)
        // Puts an underscore before every capital letter, then uppercases the result. For example,
        // "Abc" becomes "_ABC", and a key with no capitals, such as "abc", becomes "ABC".
        val extraName = { key: String -> key.replace(Regex("([A-Z])"), "_$1").uppercase() }
        // Only these five screens get extras; the other reopened screens start with an empty
        // intent.
        when (saved) {
            // Mensaje keys are passed unchanged, unlike the other screens, whose keys go through
            // extraName.
            AppStateManager.ACTIVITY_MENSAJE -> state.getMensajeData().forEach { (key, value) -> intent.putExtra(key, value) }
            AppStateManager.ACTIVITY_COMPLETADO -> state.getCompletadoData().forEach { (key, value) -> intent.putExtra(extraName(key), value) }
            AppStateManager.ACTIVITY_CODIGO_CONTRASENA -> state.getCodigoData().forEach { (key, value) -> intent.putExtra(extraName(key), value) }
            AppStateManager.ACTIVITY_CAMBIA_CONTRASENA -> state.getCambiaData().forEach { (key, value) -> intent.putExtra(extraName(key), value) }
            // Int values get a FILTER_ prefix on top of the converted name. Every other value is
            // cast to String, so any other type throws a ClassCastException here.
            AppStateManager.ACTIVITY_HISTORIAL -> state.getHistorialData().forEach { (key, value) ->
                if (value is Int) intent.putExtra("FILTER_" + extraName(key), value) else intent.putExtra(extraName(key), value as String)
            }
        }
        startActivity(intent)
        // Finishing and returning true makes onCreate return before setContent, so MainActivity
        // never draws its own UI in this case.
        finish()
        return true
    }
}
