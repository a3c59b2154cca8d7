/*
 * Shows the messaging screen in edge-to-edge mode after starting the SocketManager connection.
 * Each time the activity becomes visible, it saves the driver and the two participant ids through
 * AppStateManager. Saved state is cleared only when the activity is truly finishing. As task root,
 * back opens MainActivity.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager

class MensajeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // This runs on each creation, including recreation after a configuration change.
        SocketManager.connect()
        setContent(content = ComposableSingletonsMensaje.themedMensajeScreen)
    }

    override fun onStart() {
        super.onStart()

        // Guardar estado de navegación
        val driverName = intent.getStringExtra("driverName") ?: ""
        val senderId = intent.getStringExtra("senderId") ?: ""
        val recipientId = intent.getStringExtra("recipientId") ?: ""

        val appStateManager = AppStateManager(this)
        appStateManager.saveMensajeState(
            driverName = driverName,
            senderId = senderId,
            recipientId = recipientId
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // This check skips configuration-change destruction, so state is kept across recreation.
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
