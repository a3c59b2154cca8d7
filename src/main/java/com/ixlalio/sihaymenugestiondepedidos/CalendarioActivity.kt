/*
 * Shows the calendar screen in one of two modes, chosen by the boolean extra "SELECT_DATE_MODE".
 * In picker mode it never touches the saved screen name, and back just finishes. Otherwise it
 * records itself as the current screen, and back clears that record and reopens MainActivity with
 * CLEAR_TOP and SINGLE_TOP.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class CalendarioActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent?.getBooleanExtra("SELECT_DATE_MODE", false) != true) {
            AppStateManager(this).saveCurrentActivity(AppStateManager.ACTIVITY_CALENDARIO)
        }
        setContent {
            CalendarioScreen()
        }
    }

    fun goBackOrFinish() {
        if (intent?.getBooleanExtra("SELECT_DATE_MODE", false) == true) {
            finish()
        } else {
            AppStateManager(this).clearActivityState()
            val menuIntent = Intent(this, MainActivity::class.java)
            menuIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(menuIntent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (intent?.getBooleanExtra("SELECT_DATE_MODE", false) == true) {
            return
        }
        // isFinishing is false when the system destroys the activity for a configuration change,
        // so the saved screen name survives a rotation.
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goBackOrFinish()
    }
}
