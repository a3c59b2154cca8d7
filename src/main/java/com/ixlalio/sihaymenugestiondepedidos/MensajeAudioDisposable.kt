package com.ixlalio.sihaymenugestiondepedidos

import android.media.MediaPlayer
import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// Releases the sound players and any running recorder when the screen leaves composition
internal class MensajeAudioDisposable(
    private val sendMp: MediaPlayer?,
    private val receiveMp: MediaPlayer?,
    private val audioRecorder: MutableState<MediaRecorder?>,
    private val isRecording: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Each player is released once here; calling them afterwards is invalid.
        sendMp?.release()
        receiveMp?.release()
        try {
            // Stop can throw if the recorder never started; release runs all the same, and the
            // state is still cleared below.
            audioRecorder.value?.stop()
        } catch (e: Exception) { e.printStackTrace() } finally { audioRecorder.value?.release() }
        audioRecorder.value = null
        isRecording.value = false
    }
}
