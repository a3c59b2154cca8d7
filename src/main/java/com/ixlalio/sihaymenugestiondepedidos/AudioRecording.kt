package com.ixlalio.sihaymenugestiondepedidos

import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Starts recording the microphone into a new file of the chat's folder; without the audio
 * permission nothing is recorded.
 */
internal fun startRecording(
    localChatDir: File,
    hasAudioPermission: MutableState<Boolean>,
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    recordingTimer: MutableState<String>,
    currentAudioPath: MutableState<String>
) {
    if (!hasAudioPermission.value) return
    // The millisecond timestamp gives each recording its own file in the chat folder.
    val file = File(localChatDir, "audio_${System.currentTimeMillis()}.m4a")
    try {
        @Suppress("DEPRECATION")
        audioRecorder.value = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        // These states change only after start() returns. If prepare() or start() throws, none of
        // them changes.
        currentAudioPath.value = file.absolutePath
        recordingTimer.value = "0:00"
        isRecording.value = true
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Ends the recording, shows it as a pending audio message, then uploads it and sends its URL.
 * A recording too short to hold audio (stop throws) is dropped.
 */
internal fun stopRecording(
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    currentAudioPath: MutableState<String>,
    messages: SnapshotStateList<MessageData>,
    scope: CoroutineScope,
    chatFolderName: String,
    senderId: String,
    recipientId: String,
    myName: String,
    driverName: String
) {
    val recorder = audioRecorder.value ?: return
    // The recorder is cleared and isRecording dropped before stop(), so a repeated call returns at
    // the null check even if stop() then throws.
    audioRecorder.value = null
    isRecording.value = false
    val file = File(currentAudioPath.value)
    try {
        // stop() throws when no valid audio was captured, as after a very short press. The partial
        // file is then released and deleted, and no message is added.
        recorder.stop()
    } catch (e: Exception) {
        recorder.release()
        file.delete()
        return
    }
    recorder.release()

    // The duration comes from the finished file. A missing, unparsable or unreadable value becomes
    // 0.
    val durationMs = try {
        MediaMetadataRetriever().use {
            it.setDataSource(file.absolutePath)
            it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } ?: 0L
    } catch (e: Exception) { 0L }
    // The pending message plays from the local file path. The uploaded URL goes only to the socket
    // call; this entry keeps the local path.
    val localMsg = MessageData(
        text = "",
        isFromMe = true,
        time = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date()),
        status = MessageStatus.PENDING,
        audioUrl = file.absolutePath,
        audioDuration = durationMs
    )
    messages.add(localMsg)

    scope.launch(Dispatchers.IO) {
        // If the upload returns null, nothing is sent and the message keeps its PENDING status.
        val mediaUrl = uploadMedia(file, "audio", chatFolderName) ?: return@launch
        SocketManager.sendMessage("", senderId, recipientId, "audio", audioUrl = mediaUrl, durationMs = durationMs, senderName = myName, recipientName = driverName)
        localMsg.status = MessageStatus.SENT
    }
}

/**
 * Stops the recording and deletes its file; nothing is sent.
 */
internal fun cancelRecording(
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    currentAudioPath: MutableState<String>
) {
    // stop() can throw here, for instance before any audio was captured. The error is ignored
    // because the recording is discarded anyway.
    try {
        audioRecorder.value?.stop()
    } catch (e: Exception) { }
    audioRecorder.value?.release()
    audioRecorder.value = null
    isRecording.value = false
    File(currentAudioPath.value).delete()
    currentAudioPath.value = ""
}
