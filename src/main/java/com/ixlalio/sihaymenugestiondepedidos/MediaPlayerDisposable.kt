/*
 * On Compose effect disposal, releases the MediaPlayer; a null player is simply skipped.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

class MediaPlayerDisposable(private val mediaPlayer: MediaPlayer?) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer?.release()
    }
}
