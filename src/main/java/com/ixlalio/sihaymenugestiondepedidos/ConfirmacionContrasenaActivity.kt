/*
 * Shows the password-change confirmation, recording that step through AppStateManager on creation.
 * Its single action clears the state and restarts MainActivity as a new task aimed at home,
 * discarding every screen beneath.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

class ConfirmacionContrasenaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val stateManager = AppStateManager(this)
        stateManager.saveConfirmacionState()

        setContent {
            SihayMenuGestionDePedidosTheme {
                val handleBack = {
                    stateManager.clearActivityState()
                    val intent = Intent(this, MainActivity::class.java).apply {
                        // The destination extra here is "home", unlike the "login" that
                        // CambiaContrasenaActivity's back action sends.
                        putExtra("DESTINATION", "home")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                    finish()
                }

                ConfirmacionContrasenaScreen(
                    onGoToMain = handleBack
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped on configuration changes, which recreate the activity and record the step again
        // in onCreate.
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }
}
