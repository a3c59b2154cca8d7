/*
 * Shows the code-entry step of password recovery for the email passed in, recording it through
 * AppStateManager. Back clears that state and finishes; submitting a code opens
 * CambiaContrasenaActivity with the email and code.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

class CodigoContrasenaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val email = intent.getStringExtra("EMAIL") ?: ""
        
        val stateManager = AppStateManager(this)
        stateManager.saveCodigoState(email)

        setContent {
            SihayMenuGestionDePedidosTheme {
                CodigoContrasenaScreen(
                    email = email,
                    onBack = {
                        stateManager.clearActivityState()
                        finish()
                    },
                    onCodeSubmit = { code ->
                        val intent = Intent(this@CodigoContrasenaActivity, CambiaContrasenaActivity::class.java).apply {
                            putExtra("EMAIL", email)
                            putExtra("CODE", code)
                        }
                        startActivity(intent)
                    }
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }
}
