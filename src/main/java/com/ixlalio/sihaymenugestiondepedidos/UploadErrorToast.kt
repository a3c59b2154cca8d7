/*
 * Shows a short toast saying the photo update failed, using the caller's Context.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.widget.Toast

suspend fun showUploadErrorToast(context: Context) {
    Toast.makeText(context, "Error al actualizar la foto", Toast.LENGTH_SHORT).show()
}
