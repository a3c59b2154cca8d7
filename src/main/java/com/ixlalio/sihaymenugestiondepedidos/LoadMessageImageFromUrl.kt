/*
 * Downloads the image at a message's URL on the IO dispatcher, decodes it and stores the bitmap in
 * the given state.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.loadMessageImageFromUrl(
    msg: MessageData,
    displayBitmap: MutableState<Bitmap?>
) {
    launch(Dispatchers.IO) {
        try {
            // use closes the stream after decoding; any exception is only printed.
            val bmp = URL(msg.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
            displayBitmap.value = bmp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
