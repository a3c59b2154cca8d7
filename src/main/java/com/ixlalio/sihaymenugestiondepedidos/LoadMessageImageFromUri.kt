/*
 * Decodes the image behind a message's content URI into a bitmap on the IO dispatcher and stores
 * it in a Compose state holder. API 28 and newer use ImageDecoder, older devices the deprecated
 * MediaStore call.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.provider.MediaStore
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.loadMessageImageFromUri(
    context: Context,
    msg: MessageData,
    displayBitmap: MutableState<Bitmap?>
) {
    // Returns at once; the bitmap appears in the state later and stays unchanged if decoding
    // fails.
    launch(Dispatchers.IO) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source = ImageDecoder.createSource(
                    context.contentResolver,
                    msg.imageUri!!
                )
                displayBitmap.value = ImageDecoder.decodeBitmap(source)
            } else {
                @Suppress("DEPRECATION")
                displayBitmap.value = MediaStore.Images.Media.getBitmap(
                    context.contentResolver,
                    msg.imageUri!!
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
