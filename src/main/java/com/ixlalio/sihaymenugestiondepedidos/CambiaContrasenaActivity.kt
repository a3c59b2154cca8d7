/*
 * Password-change screen for the email and code from the code-entry step, recorded through
 * AppStateManager on creation; its back action clears that state and restarts MainActivity in a
 * fresh task aimed at login.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

class CambiaContrasenaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val email = intent.getStringExtra("EMAIL") ?: ""
        val code = intent.getStringExtra("CODE") ?: ""
        
        val stateManager = AppStateManager(this)
        stateManager.saveCambiaState(email, code)

        setContent {
            SihayMenuGestionDePedidosTheme {
                val handleBack = {
                    stateManager.clearActivityState()
                    val intent = Intent(this, MainActivity::class.java).apply {
                        putExtra("DESTINATION", "login")
                        // Clearing the task drops this screen and any earlier recovery screens
                        // beneath it, so back from MainActivity cannot return here.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                    finish()
                }

                CambiaContrasenaScreen(
                    email = email,
                    code = code,
                    onBack = handleBack
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a real finish clears state; a configuration change recreates the activity, and
        // onCreate saves the state again.
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }
}
