package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

class InformacionActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // GUARDAR ESTADO DE NAVEGACIÓN
        val appStateManager = AppStateManager(this)
        appStateManager.saveCurrentActivity(AppStateManager.ACTIVITY_INFORMACION)

        setContent {
            SihayMenuGestionDePedidosTheme {
                InformacionScreen(
                    onBackClick = { goBackToPerfil() }
                )
            }
        }
    }

    private fun goBackToPerfil() {
        // LIMPIAR ESTADO DE NAVEGACIÓN
        val appStateManager = AppStateManager(this)
        appStateManager.clearActivityState()

        // This returns to PerfilActivity. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance and removes the activities above it, rather than stacking a
        // new one.
        val intent = Intent(this, PerfilActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            val appStateManager = AppStateManager(this)
            appStateManager.clearActivityState()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back always goes through goBackToPerfil, so this screen always leads to PerfilActivity and
        // never to whatever lies below it.
        goBackToPerfil()
    }
}
