/*
 * Shows the profile screen and records it as the current activity through AppStateManager. It
 * drops that record when the activity really closes. Back always returns to MainActivity instead
 * of just leaving this screen.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class PerfilActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Guardar estado actual de la actividad
        val appStateManager = AppStateManager(this)
        appStateManager.saveCurrentActivity(AppStateManager.ACTIVITY_PERFIL)

        setContent {
            PerfilScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is destroyed for a configuration change such as
        // rotation, so the record survives that recreation.
        if (isFinishing) {
            // Limpiar estado cuando realmente se cierra la actividad
            val appStateManager = AppStateManager(this)
            appStateManager.clearActivityState()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Limpiar estado y volver a MainActivity
        val appStateManager = AppStateManager(this)
        appStateManager.clearActivityState()

        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // activities above it, instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }
}
