/*
 * Fetches a conversation's message history over HTTP and loads it into a shared Compose state
 * list. The response is parsed as a JSON object whose "messages" array is mapped entry by entry to
 * MessageData, resolving the sender, media URLs and the id. The built list then replaces the
 * shared list's contents on the main dispatcher, but only when it is non-empty.
 */
package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.backendUrl
import android.util.Log
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class LoadRestHistory(
    private val recipientId: String,
    private val myId: String,
    private val messages: SnapshotStateList<MessageData>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val url = backendUrl("https://api.chatservice.example/api/chat/conversation/$recipientId/$myId")
            val response = URL(url).readText()
            val json = JSONObject(response)
            // A missing or non-array "messages" key yields an empty array, so nothing is loaded
            // and the shared list stays as it was.
            val messagesArray = json.optJSONArray("messages") ?: JSONArray()

            val loadedMessages = mutableListOf<MessageData>()

            for (i in 0 until messagesArray.length()) {
                val msgObj = messagesArray.getJSONObject(i)

                val senderId = msgObj.optString("senderId")
                val isFromMe = senderId == myId
                val time = msgObj.optString("creationTime", "")

                val type = msgObj.optString("type", "text")
                // Generic file path, used when the type-specific URL is missing
                val fileUrl = msgObj.optString("ruta").takeIf { it.isNotEmpty() }

                // The type-specific key wins, then "ruta": an "image" entry with no imageUrl but
                // ruta "a.jpg" gets "a.jpg", and any other type gets null.
                val imageUrl = if (type == "image") msgObj.optString("imageUrl").takeIf { it.isNotEmpty() } ?: fileUrl else null
                val audioUrl = if (type == "audio") msgObj.optString("audioUrl").takeIf { it.isNotEmpty() } ?: fileUrl else null
                // optLong gives 0 when durationMs is missing.
                val audioDuration = if (type == "audio") msgObj.optLong("durationMs") else 0L

                // Every history entry is marked READ, and its id prefers "_id" with "id" as the
                // fallback.
                loadedMessages.add(
                    MessageData(
                        id = msgObj.optString("_id").takeIf { it.isNotEmpty() } ?: msgObj.optString("id"),
                        text = msgObj.optString("text"),
                        isFromMe = isFromMe,
                        time = time,
                        status = MessageStatus.READ,
                        imageUrl = imageUrl,
                        audioUrl = audioUrl,
                        audioDuration = audioDuration
                    )
                )
            }

            withContext(Dispatchers.Main) {
                // An empty result keeps the current messages instead of wiping them.
                if (loadedMessages.isNotEmpty()) {
                    messages.clear()
                    messages.addAll(loadedMessages)
                }
            }
        } catch (e: Exception) {
            // Network and JSON failures are only logged, and the list is left unchanged.
            Log.e("MensajeScreen", "Error loading REST history: ${e.message}")
        }
    }
}
