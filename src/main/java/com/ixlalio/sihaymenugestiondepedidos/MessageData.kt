/*
 * Holds one chat message, text with an optional image or audio clip. Only status and isPlaying can
 * change, and both are Compose state, so any composable reading them redraws when they change.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class MessageData(
    val id: String? = null,
    val text: String,
    val isFromMe: Boolean,
    val time: String,
    status: MessageStatus = MessageStatus.SENT,
    val imageUri: Uri? = null,
    val imageBitmap: Bitmap? = null,
    val imageUrl: String? = null,
    val audioUrl: String? = null,
    val audioDuration: Long = 0L,
) {
    /**
     * The constructor's status is only the starting value; later updates go through this state.
     */
    var status by mutableStateOf(status)
    var isPlaying by mutableStateOf(false)
}
