/*
 * Stores the captured message in shared state as the image shown full screen.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState

class ShowFullScreenImage(
    private val msg: MessageData,
    private val fullScreenImageState: MutableState<MessageData?>
) : () -> Unit {
    override fun invoke() {
        fullScreenImageState.value = msg
    }
}
