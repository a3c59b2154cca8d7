package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Intercepta y consume todos los eventos de puntero.
 */
suspend fun PointerInputScope.calendarioPointerHandler() {
    // Never returns: it suspends until the coroutine is cancelled, and consuming every change
    // stops other handlers from acting on these events.
    awaitPointerEventScope {
        while (true) {
            val event = awaitPointerEvent()
            event.changes.forEach { it.consume() }
        }
    }
}
