/*
 * Shows the password-recovery screen, saving a recovery record on creation and clearing it when
 * the activity closes. The screen's finish callback clears the record before calling finish(), and
 * onDestroy clears it again when finishing, so either way out ends with the record cleared.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

class RecuperarContrasenaActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appStateManager = AppStateManager(this)
        appStateManager.saveRecuperarState()

        setContent {
            SihayMenuGestionDePedidosTheme {
                RecuperarContrasenaScreen(onFinishActivity = {
                    // ✅ CRÍTICO: Limpiar estado ANTES de cerrar
                    appStateManager.clearActivityState()
                    finish()
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Verificar si se cerró intencionalmente
        if (isFinishing) {
            // This is skipped on a configuration change, where isFinishing is false, so the
            // recreated activity keeps the record.
            val appStateManager = AppStateManager(this)
            appStateManager.clearActivityState()
        }
    }
}
