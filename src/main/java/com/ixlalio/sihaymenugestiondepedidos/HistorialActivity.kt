/*
 * Reads an order-history filter from the launching intent and records it through AppStateManager
 * before showing HistorialScreen in the app theme. The filter is six integer date and time parts
 * plus a filter label. Saved state is cleared only when the activity is really finishing. A back
 * press from a task with no other activity leads to MainActivity rather than leaving the app.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

class HistorialActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Capturar todos los filtros pasados en el intent
        val year = intent.getIntExtra("FILTER_YEAR", -1)
        val month = intent.getIntExtra("FILTER_MONTH", -1)
        val day = intent.getIntExtra("FILTER_DAY", -1)
        val hour = intent.getIntExtra("FILTER_HOUR", -1)
        val minute = intent.getIntExtra("FILTER_MINUTE", -1)
        val second = intent.getIntExtra("FILTER_SECOND", -1)
        val selectedFilter = intent.getStringExtra("SELECTED_FILTER") ?: "Todos"

        // GUARDAR ESTADO DE NAVEGACIÓN
        val appStateManager = AppStateManager(this)
        appStateManager.saveHistorialState(
            year = year,
            month = month,
            day = day,
            hour = hour,
            minute = minute,
            second = second,
            selectedFilter = selectedFilter
        )

        // Only the label reaches the screen; the date and time parts are only saved.
        setContent {
            SihayMenuGestionDePedidosTheme {
                HistorialScreen(selectedFilter)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is destroyed for a configuration change, so the
        // saved state survives recreation.
        if (isFinishing) {
            val appStateManager = AppStateManager(this)
            appStateManager.clearActivityState()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        @Suppress("DEPRECATION")
        if (isTaskRoot) {
            val appStateManager = AppStateManager(this)
            appStateManager.clearActivityState()
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
