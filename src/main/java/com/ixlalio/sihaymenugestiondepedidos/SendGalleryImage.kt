/*
 * Sends a gallery image by the same steps as a camera photo, except that the file comes from
 * createFileFromUri on the picked Uri.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.net.Uri

import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager

import java.io.File

internal suspend fun sendGalleryImage(
    context: Context,
    uri: Uri,
    localChatDir: File,
    chatFolderName: String,
    senderId: String,
    recipientId: String,
    myName: String,
    riderName: String,
    localMsg: MessageData
) {
    val archivo = createFileFromUri(context, uri, localChatDir)
    // If the file or the uploaded URL is null, it returns early. localMsg becomes SENT only after
    // the socket send.
    if (archivo == null) return

    val mediaUrl = uploadMedia(archivo, "image", chatFolderName)
    if (mediaUrl == null) return

    SocketManager.sendMessage("", senderId, recipientId, "image", mediaUrl, senderName = myName, recipientName = riderName)
    localMsg.status = MessageStatus.SENT
}
