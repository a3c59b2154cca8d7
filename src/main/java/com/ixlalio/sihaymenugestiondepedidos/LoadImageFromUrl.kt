package com.ixlalio.sihaymenugestiondepedidos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import java.net.URL

internal suspend fun loadImageFromUrl(
    msg: MessageData,
    displayBitmap: MutableState<Bitmap?>
) {
    try {
        // The stream is closed after decoding; any network or decode error just logs and leaves
        // the bitmap as it was.
        val inputStream = URL(msg.imageUrl).openStream()
        displayBitmap.value = inputStream.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) { e.printStackTrace() }
}
