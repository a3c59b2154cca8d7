/*
 * Receives a finished trip's price, dish, addresses, names, distance and duration as intent
 * extras, stores them with AppStateManager, and shows CompletadoScreen, which reads them back. The
 * stored state is cleared when the activity finishes or when back is pressed while it is the task
 * root.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class CompletadoActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Trip details passed in the intent, with defaults when missing
        val finalPrice = intent.getStringExtra("PRICE") ?: "S/0.00"
        val finalDish = intent.getStringExtra("DISH") ?: "Viaje Completado"
        val pickupAddr = intent.getStringExtra("PICKUP_ADDR") ?: ""
        val dropoffAddr = intent.getStringExtra("DROPOFF_ADDR") ?: ""
        val pickupName = intent.getStringExtra("PICKUP_NAME") ?: ""
        val dropoffName = intent.getStringExtra("DROPOFF_NAME") ?: ""
        val distance = intent.getStringExtra("DISTANCE") ?: ""
        val duration = intent.getStringExtra("DURATION") ?: ""
        
        val stateManager = AppStateManager(this)
        stateManager.saveCompletadoState(
            finalPrice,
            finalDish,
            pickupAddr,
            dropoffAddr,
            pickupName,
            dropoffName,
            distance,
            duration
        )

        // CompletadoScreen takes no arguments; it depends on the save above having run first.
        setContent {
            CompletadoScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // As the only activity in its task, a plain back would leave the task empty, so this opens
        // MainActivity instead.
        if (isTaskRoot) {
            AppStateManager(this).clearActivityState()
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
