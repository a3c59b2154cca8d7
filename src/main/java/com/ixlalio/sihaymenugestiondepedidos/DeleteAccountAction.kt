/*
 * Deletes the given user's account when run as a suspend function. When deleteAccount reports
 * success, it logs the session out, starts MainActivity with a "signup" destination on a fresh
 * task, finishes the caller if it is an Activity and shows a confirmation toast. Otherwise it only
 * shows an error toast.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class DeleteAccountAction(
    private val userId: String,
    private val sessionManager: SessionManager,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val deleted = deleteAccount(userId)
        if (deleted) {
            sessionManager.logoutUser()
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("DESTINATION", "signup")
            // Clearing the task drops the back stack, so Back cannot return to screens of the
            // deleted account.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
            if (context is Activity) context.finish()
            Toast.makeText(context, "Cuenta eliminada", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "Error al eliminar cuenta", Toast.LENGTH_SHORT).show()
        }
    }
}
