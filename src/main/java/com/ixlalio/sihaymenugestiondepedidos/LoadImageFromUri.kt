/*
 * Decodes the image behind a message's content URI into the given state and picks the decoder by
 * API level. On any failure it prints the stack trace and leaves the state as it was.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.provider.MediaStore
import androidx.compose.runtime.MutableState

internal suspend fun loadImageFromUri(
    context: Context,
    msg: MessageData,
    displayBitmap: MutableState<Bitmap?>
) {
    try {
        // ImageDecoder exists from API 28 (P) onward, and older devices use the MediaStore helper
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // If the URI is null, the !! throws, and the catch below absorbs the error.
            val source = ImageDecoder.createSource(context.contentResolver, msg.imageUri!!)
            displayBitmap.value = ImageDecoder.decodeBitmap(source)
        } else {
            displayBitmap.value = MediaStore.Images.Media.getBitmap(context.contentResolver, msg.imageUri)
        }
    } catch (e: Exception) { e.printStackTrace() }
}
