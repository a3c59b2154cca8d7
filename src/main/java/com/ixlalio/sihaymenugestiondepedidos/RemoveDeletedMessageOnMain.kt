/*
 * Same steps as removeDeletedMessage: drops the selected message, then sets the selection to null.
 * deleteMessageJob calls it on Dispatchers.Main.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun removeDeletedMessageOnMain(messages: SnapshotStateList<MessageData>, messageToDelete: MutableState<MessageData?>) {
    messages.remove(messageToDelete.value)
    messageToDelete.value = null
}
