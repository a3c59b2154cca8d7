/*
 * Stores the captured message in shared state as the one chosen for deletion.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState

class SelectMessageToDelete(
    private val msg: MessageData,
    private val messageToDeleteState: MutableState<MessageData?>
) : () -> Unit {
    override fun invoke() {
        messageToDeleteState.value = msg
    }
}
