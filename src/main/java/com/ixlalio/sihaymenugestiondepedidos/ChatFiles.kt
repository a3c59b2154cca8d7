package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

/**
 * Saves a camera photo as a JPEG in the chat's folder; null if it cannot be written.
 */
internal fun saveBitmapToFile(context: Context, bitmap: Bitmap, dir: File): File? {
    // The name is the current time in milliseconds, so each save within a different millisecond
    // gets its own file.
    return try {
        val file = File(dir, "img_${System.currentTimeMillis()}.jpg")
        // JPEG at quality 90 on a 0–100 scale; use closes the stream even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        file
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Copies a picked gallery image into the chat's folder; null if it cannot be read or written.
 */
internal fun createFileFromUri(context: Context, uri: Uri, dir: File): File? {
    return try {
        val file = File(dir, "img_${System.currentTimeMillis()}.jpg")
        // A null stream from openInputStream throws at !!, and the catch turns that into a null
        // return.
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        file
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
