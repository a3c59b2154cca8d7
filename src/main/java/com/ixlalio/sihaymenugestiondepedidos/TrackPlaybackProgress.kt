/*
 * Polls the player every 100 ms while the message is marked as playing and no seek is in progress.
 * It writes position divided by duration into the progress state.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun trackPlaybackProgress(
    msg: MessageData,
    mediaPlayer: MediaPlayer?,
    isSeeking: MutableState<Boolean>,
    currentProgress: MutableFloatState
) {
    while (msg.isPlaying && !isSeeking.value) {
        try {
            if (mediaPlayer?.isPlaying == true) {
                val current = mediaPlayer.currentPosition.toFloat()
                val total = mediaPlayer.duration.toFloat()
                // This skips a zero or unknown duration. For example, 3000 ms into 12000 gives a
                // progress of 0.25.
                if (total > 0) currentProgress.floatValue = current / total
            }
        } catch (e: Exception) { }
        delay(100)
    }
}
