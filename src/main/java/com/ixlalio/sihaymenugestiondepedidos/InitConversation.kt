/*
 * Posts a JSON body to the backend to start a conversation between a client and a moto, then logs
 * the reply. Failures are logged with their message and never thrown, and nothing is returned.
 */
package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.backendUrl
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

internal suspend fun initConversation(
    recipientId: String,
    driverName: String,
    myId: String,
    myName: String
) {
    try {
        val url = URL(backendUrl("https://api.chat-backend.example/api/chat/conversation/start"))
        // JSONObject.quote escapes each value and wraps it in quotes, so names with quotes or
        // backslashes still give valid JSON. Both names are trimmed first.
        val json = """{
                    "clientId": ${JSONObject.quote(recipientId)},
                    "clientName": ${JSONObject.quote(driverName.trim())},
                    "motoId": ${JSONObject.quote(myId)},
                    "motoName": ${JSONObject.quote(myName.trim())}
                }"""

        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        // doOutput must be true before outputStream is opened to write the body.
        conn.doOutput = true
        conn.outputStream.use { it.write(json.toByteArray()) }
        // Reading the response sends the request; any network or HTTP error lands in the catch and
        // is only logged. Both streams are closed once used.
        val resp = conn.inputStream.bufferedReader().use { it.readText() }
        Log.d("MensajeScreen", "✅ Conversación inicializada: $resp")
    } catch (e: Exception) {
        Log.e("MensajeScreen", "⚠️ Error inicializando conversación: ${e.message}")
    }
}
