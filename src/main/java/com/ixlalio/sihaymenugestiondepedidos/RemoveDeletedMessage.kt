/*
 * Removes the selected message from the list and clears the selection, so a repeated call removes
 * nothing.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun removeDeletedMessage(messages: SnapshotStateList<MessageData>, messageToDelete: MutableState<MessageData?>) {
    messages.remove(messageToDelete.value)
    messageToDelete.value = null
}
