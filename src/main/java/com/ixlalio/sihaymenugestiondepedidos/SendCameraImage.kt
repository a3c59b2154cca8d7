/*
 * Sends a camera photo. The bitmap is saved to a file in localChatDir, uploaded as an image under
 * chatFolderName, and the returned URL is sent over the socket with empty text.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.graphics.Bitmap

import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager

import java.io.File

internal suspend fun sendCameraImage(
    context: Context,
    bitmap: Bitmap,
    localChatDir: File,
    chatFolderName: String,
    senderId: String,
    recipientId: String,
    myName: String,
    riderName: String,
    localMsg: MessageData
) {
    val archivo = saveBitmapToFile(context, bitmap, localChatDir)
    // A null file here or a null URL below returns early, leaving localMsg's status unchanged.
    if (archivo == null) return

    val mediaUrl = uploadMedia(archivo, "image", chatFolderName)
    if (mediaUrl == null) return

    SocketManager.sendMessage("", senderId, recipientId, "image", mediaUrl, senderName = myName, recipientName = riderName)
    localMsg.status = MessageStatus.SENT
}
