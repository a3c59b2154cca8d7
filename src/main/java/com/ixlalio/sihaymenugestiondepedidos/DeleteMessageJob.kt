/*
 * Deletes the selected message. One with a server id is deleted on the backend first and removed
 * locally only if that call succeeds. One without an id is only removed locally.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteMessageJob(messages: SnapshotStateList<MessageData>, messageToDelete: MutableState<MessageData?>) {
    val servidorId = messageToDelete.value?.id
    if (servidorId != null) {
        // Borrar en el backend
        try {
            // A failed backend call returns early, so the message stays in the list and stays
            // selected.
            RetrofitClient.apiService.deleteMessage(messageToDelete.value!!.id!!)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // Remover localmente (en Main)
        try {
            // The list and selection are Compose state, so they are changed on the Main
            // dispatcher.
            withContext(Dispatchers.Main) {
                removeDeletedMessage(messages, messageToDelete)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } else {
        withContext(Dispatchers.Main) {
            removeDeletedMessageOnMain(messages, messageToDelete)
        }
    }
}
