/*
 * Turns a press-and-drag on the record control into a voice-message gesture. A press calls
 * startRecording, and dragging left moves a shared offset that the UI can read. On release, the
 * gesture calls cancelRecording if the drag went far enough and stopRecording otherwise. All state
 * is shared with the UI through the MutableState holders passed in. The offset is reset to zero at
 * both the start and the end of each gesture.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.res.Configuration
import android.media.MediaRecorder
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class RecordingGestureHandler(
    private val inputText: MutableState<String>,
    private val configuration: Configuration,
    private val density: Density,
    private val localChatDir: File,
    private val hasAudioPermission: MutableState<Boolean>,
    private val audioRecorder: MutableState<MediaRecorder?>,
    private val isRecording: MutableState<Boolean>,
    private val recordingTimer: MutableState<String>,
    private val currentAudioPath: MutableState<String>,
    private val offsetX: MutableFloatState,
    private val showTrashAnimation: MutableState<Boolean>,
    private val messages: SnapshotStateList<MessageData>,
    private val scope: CoroutineScope,
    private val chatFolderName: String,
    private val senderId: String,
    private val recipientId: String,
    private val myName: String,
    private val driverName: String
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Checked once when the pointer-input block starts, not before each gesture;
        // awaitEachGesture then keeps looping over gestures.
        if (inputText.value.isBlank()) {
            awaitEachGesture { handlePress() }
        }
    }

    // One press: start recording, follow the horizontal drag, then cancel or send on release
    private suspend fun AwaitPointerEventScope.handlePress() {
        // requireUnconsumed = false lets the press start recording even if another handler already
        // consumed the down event.
        val down = awaitFirstDown(requireUnconsumed = false)
        startRecording(
            localChatDir = localChatDir,
            hasAudioPermission = hasAudioPermission,
            audioRecorder = audioRecorder,
            isRecording = isRecording,
            recordingTimer = recordingTimer,
            currentAudioPath = currentAudioPath
        )
        offsetX.floatValue = 0f
        // Only this finger's changes are followed; other pointers are ignored.
        val pointer = down.id
        // The leftmost allowed offset in pixels, always negative for screens wider than 225dp. For
        // example, a 400dp screen at density 2 gives -(175dp × 2) = -350px.
        val limit = -with(density) { (configuration.screenWidthDp.dp - 225.dp).toPx() }

        do {
            val event = awaitPointerEvent()
            val dragEvent = event.changes.find { it.id == pointer }

            if (dragEvent != null) {
                if (dragEvent.pressed) {
                    // Horizontal movement since the previous event; dragging right gives a
                    // positive change.
                    val change = dragEvent.position.x - dragEvent.previousPosition.x
                    val newOff = offsetX.value + change
                    // Clamping keeps the offset between the limit and 0, so the control can only
                    // slide left.
                    offsetX.floatValue = newOff.coerceIn(limit, 0f)
                    // Consuming the change stops parent scroll or drag handlers from also acting
                    // on it.
                    dragEvent.consume()
                } else { // Si se suelta el dedo
                    // Cancels when the offset reaches 80% of the limit. With a limit of -350px,
                    // the threshold is -280px, so -300 cancels and -200 sends.
                    if (offsetX.value <= limit * 0.8f) {
                        cancelRecording(audioRecorder, isRecording, currentAudioPath)
                        showTrashAnimation.value = true
                    } else {
                        stopRecording(
                            audioRecorder = audioRecorder,
                            isRecording = isRecording,
                            currentAudioPath = currentAudioPath,
                            messages = messages,
                            scope = scope,
                            chatFolderName = chatFolderName,
                            senderId = senderId,
                            recipientId = recipientId,
                            myName = myName,
                            driverName = driverName
                        )
                    }
                    offsetX.floatValue = 0f
                }
            }
        } while (dragEvent != null && dragEvent.pressed)
    }
}
