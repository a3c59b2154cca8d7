package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableIntState

/**
 * Incrementa el contador de mensajes no leídos en uno.
 */
fun incrementUnreadCount(unreadMessageCount: MutableIntState) {
    // Writing intValue notifies Compose readers, so observers recompose with the new count.
    unreadMessageCount.intValue = unreadMessageCount.intValue + 1
}
