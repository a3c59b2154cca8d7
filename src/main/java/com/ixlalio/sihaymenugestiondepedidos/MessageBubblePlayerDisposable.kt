package com.ixlalio.sihaymenugestiondepedidos

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

// Releases the bubble's audio player when it leaves composition
internal class MessageBubblePlayerDisposable(private val mediaPlayer: MediaPlayer?) : DisposableEffectResult {
    /**
     * Releases the player exactly once when the bubble leaves composition.
     */
    override fun dispose() {
        mediaPlayer?.release()
    }
}
