/*
 * Copies the order details from the launch intent into AppStateManager, then shows OrdenScreen. It
 * clears that saved state only when the activity is truly closing. The details are saved before
 * setContent, so the write finishes before the screen is first composed.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class OrdenActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Guardar detalles del pedido para persistencia
        val orderId = intent.getStringExtra("ORDER_ID")
        // Nothing is saved without ORDER_ID. Any other missing string is stored as an empty
        // string, and a missing coordinate as 0.0.
        if (orderId != null) {
            val appState = AppStateManager(this)
            appState.saveOrdenState(
                orderId = orderId,
                price = intent.getStringExtra("PRICE") ?: "",
                pickupAddr = intent.getStringExtra("PICKUP_ADDR") ?: "",
                dropoffAddr = intent.getStringExtra("DROPOFF_ADDR") ?: "",
                pickupName = intent.getStringExtra("PICKUP_NAME") ?: "",
                dropoffName = intent.getStringExtra("DROPOFF_NAME") ?: "",
                distance = intent.getStringExtra("DISTANCE") ?: "",
                pickupLat = intent.getDoubleExtra("PICKUP_LAT", 0.0),
                pickupLng = intent.getDoubleExtra("PICKUP_LNG", 0.0),
                dropoffLat = intent.getDoubleExtra("DROPOFF_LAT", 0.0),
                dropoffLng = intent.getDoubleExtra("DROPOFF_LNG", 0.0),
                clientName = intent.getStringExtra("CLIENT_NAME") ?: "",
                clientId = intent.getStringExtra("CLIENT_ID") ?: ""
            )
        }
        
        setContent {
            OrdenScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when Android destroys the activity only to recreate it, as on
        // rotation, so the saved order survives that and is cleared only on a real exit.
        if (isFinishing) {
            // Só limpa o estado se a Activity estiver sendo realmente encerrada
            val appState = AppStateManager(this)
            appState.clearState()
        }
    }
}
