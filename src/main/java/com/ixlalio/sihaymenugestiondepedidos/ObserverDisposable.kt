/*
 * Removes a lifecycle observer from its owner's lifecycle when the Compose effect that returned
 * this result is disposed.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Helper para DisposableEffect

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
