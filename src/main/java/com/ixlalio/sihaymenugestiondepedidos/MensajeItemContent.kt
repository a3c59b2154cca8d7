package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Row content of the message list: the bubble for the message at the given index
@Composable
internal fun LazyItemScope.MensajeItemContent(
    items: List<MessageData>,
    index: Int,
    fullScreenImage: MutableState<MessageData?>,
    messageToDelete: MutableState<MessageData?>
) {
    val msg = items[index]
    // Keyed on the message so the lambda is rebuilt when the row shows a different message.
    val onImageClick: () -> Unit = remember(msg) { ShowFullScreenImage(msg, fullScreenImage) }
    val onDeleteClick: () -> Unit = remember(msg) { { messageToDelete.value = msg } }
    MessageBubble(msg, onImageClick, onDeleteClick)
}
