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
        // The stream is never closed here; any network or decode error just logs and leaves the
        // bitmap as it was.
        val inputStream = URL(msg.imageUrl).openStream()
        displayBitmap.value = BitmapFactory.decodeStream(inputStream)
    } catch (e: Exception) { e.printStackTrace() }
}
