/*
 * Handles taps on a chat screen's send control. A tap while not recording and with non-blank input
 * adds a PENDING message to the shared list and sends the text through SocketManager. It then
 * advances that message's status on local timers, plays the send sound and clears the input. A tap
 * with blank input while not recording shows a hint toast instead, and taps during recording do
 * nothing.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.media.MediaPlayer
import android.widget.Toast
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TapToSend(
    private val messages: SnapshotStateList<MessageData>,
    private val senderId: String,
    private val recipientId: String,
    private val myName: String,
    private val driverName: String,
    private val coroutineScope: CoroutineScope,
    private val sendMp: MediaPlayer?,
    private val context: Context,
    private val isRecordingState: MutableState<Boolean>,
    private val inputTextState: MutableState<String>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {
            if (!isRecordingState.value && inputTextState.value.isNotBlank()) {
                // Formats the current time in the device locale, for example "3:07 PM".
                val time = SimpleDateFormat(
                    "h:mm a",
                    Locale.getDefault()
                ).format(Date())
                val newMessage = MessageData(
                    text = inputTextState.value,
                    isFromMe = true,
                    time = time,
                    status = MessageStatus.PENDING
                )
                // The message is added before sending so it shows at once as pending.
                messages.add(newMessage)

                // This reads the input before it is cleared at the end; clearing it first would
                // send empty text.
                SocketManager.sendMessage(
                    message = inputTextState.value,
                    senderId = senderId,
                    recipientId = recipientId,
                    type = "text",
                    senderName = myName,
                    recipientName = driverName
                )

                // Local status progression: pending -> sent -> read
                coroutineScope.launch {
                    // Status is not driven by any server acknowledgement: the message becomes SENT
                    // after 1 s and READ after 3 s in total.
                    delay(1000)
                    // This updates the object already placed in the list rather than replacing the
                    // list entry.
                    newMessage.status = MessageStatus.SENT
                    delay(2000)
                    newMessage.status = MessageStatus.READ
                }

                sendMp?.let { mp ->
                    try {
                        // A sound that is still playing is rewound so it restarts, and player
                        // errors are swallowed.
                        if (mp.isPlaying) mp.seekTo(0)
                        mp.start()
                    } catch (e: Exception) { }
                }
                inputTextState.value = ""
            } else if (!isRecordingState.value && inputTextState.value.isBlank()) {
                Toast.makeText(
                    context,
                    "Mantén presionado para grabar",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
