package com.ixlalio.sihaymenugestiondepedidos

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Limpia el estado local y regresa a la actividad principal.
 */
fun returnToMain(context: Context) {
    AppStateManager(context).clearState()
    // CLEAR_TOP drops the activities above an existing MainActivity, and SINGLE_TOP reuses that
    // instance instead of creating a new one.
    val intent = Intent(context, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
    context.startActivity(intent)
    (context as? Activity)?.finish()
}
