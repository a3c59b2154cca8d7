/*
 * Opens the trip screen. On the first creation with an ORDER_ID extra, it copies the order's
 * pickup, dropoff, price, payment and client extras into AppStateManager, tagged with the
 * offer-waiting trip state. The ride-in-progress flag comes from the intent as well and defaults
 * to false. When the activity finishes, that state is cleared only if the launching intent set
 * CLEAR_STATE_ON_FINISH to true.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class ViajeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val stateManager = AppStateManager(this)

        // Obtener datos del Intent
        val orderId = intent.getStringExtra("ORDER_ID")

        // Solo en la primera creación, no al restaurar
        if (orderId != null && savedInstanceState == null) {
            // Missing extras fall back to defaults: empty strings for the addresses, price and
            // client fields, fixed point names, "0 km", "Efectivo" and one passenger. Both points
            // get the same fixed coordinate when their latitude or longitude is absent.
            val pickupAddress = intent.getStringExtra("PICKUP_ADDR") ?: ""
            val pickupName = intent.getStringExtra("PICKUP_NAME") ?: "Punto de Recogida"
            val pickupLat = intent.getDoubleExtra("PICKUP_LAT", -12.046374)
            val pickupLng = intent.getDoubleExtra("PICKUP_LNG", -77.042793)

            val dropoffAddress = intent.getStringExtra("DROPOFF_ADDR") ?: ""
            val dropoffName = intent.getStringExtra("DROPOFF_NAME") ?: "Punto de Entrega"
            val dropoffLat = intent.getDoubleExtra("DROPOFF_LAT", -12.046374)
            val dropoffLng = intent.getDoubleExtra("DROPOFF_LNG", -77.042793)

            val totalPrice = intent.getStringExtra("PRICE") ?: ""
            val totalDistance = intent.getStringExtra("DISTANCE") ?: "0 km"
            val paymentMethod = intent.getStringExtra("PAYMENT_METHOD") ?: "Efectivo"
            val clientName = intent.getStringExtra("CLIENT_NAME") ?: ""
            val clientPhone = intent.getStringExtra("CLIENT_PHONE") ?: ""
            val clientId = intent.getStringExtra("CLIENT_ID") ?: ""
            val passengerCount = intent.getStringExtra("PASSENGER_COUNT") ?: "1"

            stateManager.saveViajeState(
                orderId, pickupAddress, pickupName, pickupLat, pickupLng,
                dropoffAddress, dropoffName, dropoffLat, dropoffLng,
                totalPrice, totalDistance, paymentMethod,
                clientName, clientPhone, clientId, passengerCount,
                isRideInProgress = intent.getBooleanExtra("IS_RIDE_IN_PROGRESS", false),
                viajeState = AppStateManager.VIAJE_STATE_ESPERANDO_OFERTA
            )
        }

        setContent {
            ViajeScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            // Without this extra the saved trip state outlives the activity. A configuration
            // change never clears it, because isFinishing is false then.
            val shouldClearState = intent?.getBooleanExtra("CLEAR_STATE_ON_FINISH", false) ?: false
            if (shouldClearState) {
                AppStateManager(this).clearState()
            }
        }
    }
}
