/*
 * Keeps one shared Socket.IO client and uses it for several real-time features: one-to-one chat
 * with history, WebRTC call signaling, trip offers and driver status, a temporary chat per trip,
 * balance updates and account deletion. Outgoing calls build a JSONObject and emit it under a
 * fixed event name. Incoming handlers register a listener that unpacks the first event argument
 * and passes it to a callback, either as plain values, as SocketMessage objects or as maps. Every
 * emit and registration goes through the nullable socket, so connect() must succeed before them or
 * they do nothing. disconnect() removes every listener, so handlers must be registered again after
 * a new connect(). Chat, history and balance callbacks are posted to the main thread; the others
 * run on the thread that delivered the event.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SocketManager {
    /**
     * Null before connect(), after disconnect() or when the URL fails to parse; every method uses
     * a safe call on it, so in those states emits and listener registrations are silently dropped.
     */
    private var socket: Socket? = null
    /**
     * Set by register() and not cleared by disconnect(), so a later connect() re-registers the
     * same user automatically.
     */
    private var currentUserId: String? = null
    private val SERVER_URL = backendUrl("https://api.socket-backend.example") // Update with your server URL
    private const val TAG = "SocketManager"

    /**
     * Builds a client only when none exists, so repeated calls while a socket is held do nothing,
     * even if that socket is currently disconnected; recovery then relies on the library's
     * reconnection.
     */
    fun connect() {
        try {
            if (socket == null) {
                val options = IO.Options()
                // forceNew gives this socket its own connection manager instead of sharing one
                // cached for the same URL.
                options.forceNew = true
                // With reconnection on, the library retries after drops, and EVENT_CONNECT fires
                // again on each successful retry.
                options.reconnection = true
                socket = IO.socket(SERVER_URL, options)

                // Runs on every connect, including reconnects, so the server learns the user id
                // again after each new session.
                socket?.on(Socket.EVENT_CONNECT) {
                    Log.d(TAG, "Conexión establecida con el servidor Socket.io")
                    // Auto-registrar si tenemos un ID guardado
                    currentUserId?.let {
                        Log.d(TAG, "Auto-registrando usuario tras conexión: $it")
                        socket?.emit("register", it)
                    }
                }

                socket?.on(Socket.EVENT_DISCONNECT) {
                    Log.d(TAG, "Desconectado del servidor")
                }

                // Reads args[0] directly, so this assumes the library passes at least one argument
                // with connection errors.
                socket?.on(Socket.EVENT_CONNECT_ERROR) { args ->
                    Log.e(TAG, "Error de conexión: ${args[0]}")
                }

                socket?.connect()
            }
        } catch (e: URISyntaxException) {
            Log.e(TAG, "Error en URL del socket", e)
        }
    }

    fun disconnect() {
        socket?.disconnect()
        // off() with no arguments removes all listeners, including the ones added by the onX
        // methods, so the UI must register its callbacks again after reconnecting.
        socket?.off()
        // Clearing the field is what allows the next connect() to build a fresh client.
        socket = null
    }

    /**
     * Builds a chat payload whose fields depend on type: "text" adds the text only when it is
     * non-empty; "image" and "audio" add their URL and a name only when the URL is given; any
     * other type sends only the ids, the type and the optional names.
     */
    fun sendMessage(
        message: String, 
        senderId: String, 
        recipientId: String,
        type: String = "text",
        imageUrl: String? = null,
        audioUrl: String? = null,
        durationMs: Long = 0,
        senderName: String? = null,
        recipientName: String? = null
    ) {
        val data = JSONObject().apply {
            put("senderId", senderId)
            put("recipientId", recipientId)
            put("type", type)
            // Names are optional, and keys are left out rather than sent as null.
            if (senderName != null) put("senderName", senderName)
            if (recipientName != null) put("recipientName", recipientName)
            
            when (type) {
                "text" -> {
                    if (message.isNotEmpty()) {
                        put("text", message)
                    }
                }
                "image" -> {
                    if (imageUrl != null) {
                        put("imageUrl", imageUrl)
                        val filename = imageUrl.split(*charArrayOf()).lastOrNull() ?: "image.jpg"
                        put("imageName", filename)
                    }
                }
                "audio" -> {
                    if (audioUrl != null) {
                        put("audioUrl", audioUrl)
                        val filename = audioUrl.split(*charArrayOf()).lastOrNull() ?: "audio.mp3"
                        put("audioName", filename)
                        // A zero or negative duration is omitted; for example type "audio" with
                        // durationMs 0 sends audioUrl and audioName but no durationMs key.
                        if (durationMs > 0) put("durationMs", durationMs)
                    }
                }
            }
        }
        // Fire-and-forget: there is no acknowledgement, and nothing is sent when the socket is
        // null.
        socket?.emit("chat_message", data)
    }


    /**
     * Removing earlier listeners first keeps exactly one callback for this event, so calling this
     * again replaces the previous callback.
     */
    fun onMessageReceived(callback: (SocketMessage) -> Unit) {
        socket?.off("chat_message_received")
        socket?.on("chat_message_received") { args ->
            if (args.isNotEmpty()) {
                val data = args[0]
                // Accepts the payload either as a JSONObject or as a JSON string; anything else,
                // or a string that fails to parse, is logged as invalid.
                val jsonObject = when (data) {
                    is JSONObject -> data
                    is String -> try { JSONObject(data) } catch(e:Exception) { null }
                    else -> null
                }
                
                if (jsonObject != null) {
                    val id = jsonObject.optString("").takeIf { it.isNotEmpty() } ?: jsonObject.optString("")
                    // optString returns an empty string for absent keys, so text, senderId and
                    // creationTime are never null here.
                    val text = jsonObject.optString("text")
                    val senderId = jsonObject.optString("senderId")
                    val type = jsonObject.optString("type", "text")
                    
                    // 'ruta' is the fallback for imageUrl and audioUrl
                    val ruta = if (jsonObject.isNull("ruta")) null else jsonObject.optString("ruta").takeIf { it.isNotEmpty() }
                    
                    // The URL fields are filled only for the matching type, with the type-specific
                    // key first and ruta as the fallback; for example {"type":"image","ruta":"r"}
                    // gives imageUrl "r" and audioUrl null.
                    val imageUrl = if (type == "image") {
                        jsonObject.optString("imageUrl").takeIf { it.isNotEmpty() } ?: ruta
                    } else null
                    
                    val audioUrl = if (type == "audio") {
                        jsonObject.optString("audioUrl").takeIf { it.isNotEmpty() } ?: ruta
                    } else null
                    
                    val durationMs = jsonObject.optLong("durationMs", 0)
                    val creationTime = jsonObject.optString("creationTime")

                    // Posted to the main looper so the callback can touch UI directly; parsing
                    // itself stays on the socket's event thread.
                    Handler(Looper.getMainLooper()).post {
                        callback(SocketMessage(
                            id = id, 
                            text = text, 
                            senderId = senderId,
                            type = type, 
                            imageUrl = imageUrl,
                            audioUrl = audioUrl,
                            durationMs = durationMs,
                            creationTime = creationTime
                        ))
                    }
                } else {
                    Log.e(TAG, "Received invalid message format: ${args[0]}")
                }
            }
        }
    }

    /**
     * Only sends the request; the reply arrives as a separate message_history event, so
     * onMessageHistory should be registered before this is called. The log line is written even
     * when no socket exists.
     */
    fun requestMessageHistory(clientId: String, motoId: String, clientName: String, motoName: String) {
        Log.d(TAG, "📜 Solicitando historial de mensajes: $clientName <-> $motoName")
        if (socket != null) {
            socket?.emit("get_message_history", JSONObject().apply {
                put("clientId", clientId)
                put("motoId", motoId)
                put("clientName", clientName)
                put("motoName", motoName)
            })
        }
    }

    /**
     * Replaces any earlier history callback and parses each array element with the same rules used
     * for single incoming messages.
     */
    fun onMessageHistory(callback: (List<SocketMessage>) -> Unit) {
        socket?.off("message_history")
        socket?.on("message_history") { args ->
            if (args.isNotEmpty()) {
                val data = args[0]
                val jsonObject = when (data) {
                    is JSONObject -> data
                    is String -> try { JSONObject(data) } catch(e:Exception) { null }
                    else -> null
                }

                if (jsonObject != null) {
                    val messagesArray = jsonObject.optJSONArray("messages")
                    val messages = mutableListOf<SocketMessage>()
                    
                    // A payload without a messages array still produces a callback, with an empty
                    // list.
                    if (messagesArray != null) {
                        for (i in 0 until messagesArray.length()) {
                            val item = messagesArray.getJSONObject(i)
                            val id = item.optString("").takeIf { it.isNotEmpty() } ?: item.optString("")
                            val text = item.optString("text")
                            val senderId = item.optString("senderId")
                            val type = item.optString("type", "text")
                            
                            val ruta = if (item.isNull("ruta")) null else item.optString("ruta").takeIf { it.isNotEmpty() }
                            
                            val imageUrl = if (type == "image") {
                                item.optString("imageUrl").takeIf { it.isNotEmpty() } ?: ruta
                            } else null
                            
                            val audioUrl = if (type == "audio") {
                                item.optString("audioUrl").takeIf { it.isNotEmpty() } ?: ruta
                            } else null
                            
                            val durationMs = item.optLong("durationMs", 0)
                            val creationTime = item.optString("creationTime")

                            messages.add(SocketMessage(
                                id = id,
                                text = text,
                                senderId = senderId,
                                type = type,
                                imageUrl = imageUrl,
                                audioUrl = audioUrl,
                                durationMs = durationMs,
                                creationTime = creationTime
                            ))
                        }
                    }
                    
                    Log.d(TAG, "✅ Historial cargado: ${messages.size} mensajes")
                    Handler(Looper.getMainLooper()).post {
                        callback(messages)
                    }
                } else {
                    // An unreadable payload also yields an empty list on the main thread, so the
                    // caller always gets an answer when the event carries an argument.
                    Log.e(TAG, "Received invalid history format: ${args[0]}")
                    Handler(Looper.getMainLooper()).post {
                        callback(emptyList())
                    }
                }
            }
        }
    }

    /**
     * text and senderId are non-null because both parsers default missing values to empty strings;
     * id and creationTime may still carry empty strings rather than null.
     */
    data class SocketMessage(
        val id: String? = null,
        val text: String,
        val senderId: String,
        val type: String = "text",
        val imageUrl: String? = null,
        val audioUrl: String? = null,
        val durationMs: Long = 0,
        val creationTime: String? = null
    )


    /**
     * The id is remembered even when the socket is null, so it is sent on the next EVENT_CONNECT.
     */
    fun register(userId: String) {
        currentUserId = userId
        socket?.emit("register", userId)
    }

    /**
     * Sends only the room id with no acknowledgement; the outcome, if any, is not reported back
     * through this object.
     */
    fun deleteChatRoom(chatRoomId: String) {
        Log.d(TAG, "🗑️ Solicitando eliminación de sala: $chatRoomId")
        socket?.emit("delete_chat_room", chatRoomId)
    }

    // ==========================================
    // METODOS PARA LLAMADAS (WEBRTC SIGNALING)
    // ==========================================

    @Throws(JSONException::class)
    fun emitCallOffer(offer: String, targetId: String, callerId: String) {
        // The offer is sent as signalData along with the target and caller ids; the far side reads
        // it as signal in call_incoming.
        val data = JSONObject().apply {
            put("signalData", offer)
            put("userToCall", targetId)
            put("callerId", callerId)
        }
        socket?.emit("call_user", data)
    }

    @Throws(JSONException::class)
    fun emitCallAnswer(answer: String, targetId: String) {
        val data = JSONObject().apply {
            put("signal", answer)
            put("", targetId)
        }
        socket?.emit("answer_call", data)
    }

    @Throws(JSONException::class)
    fun emitIceCandidate(candidate: String, targetId: String) {
        val data = JSONObject().apply {
            put("candidate", candidate)
            put("", targetId)
        }
        socket?.emit("ice_candidate", data)
    }

    /**
     * Replaces any earlier listener. The payload is cast directly to JSONObject and read for
     * signal and from; the callback runs off the main thread.
     */
    fun onCallIncoming(callback: (offer: String, from: String) -> Unit) {
        socket?.off("call_incoming")
        socket?.on("call_incoming") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as JSONObject
                val offer = data.optString("signal")
                val from = data.optString("from")
                callback(offer, from)
            }
        }
    }

    fun onCallAccepted(callback: (answer: String) -> Unit) {
        socket?.off("call_accepted")
        socket?.on("call_accepted") { args ->
            if (args.isNotEmpty()) {
                // toString is used on the first argument, so a JSONObject payload reaches the
                // callback as its JSON text and a plain string payload arrives unchanged.
                val answer = args[0].toString()
                callback(answer)
            }
        }
    }

    /**
     * Listens on the same event name that emitIceCandidate sends. An object payload yields its
     * candidate field, and any other payload yields its string form.
     */
    fun onIceCandidateReceived(callback: (candidate: String) -> Unit) {
        socket?.off("ice_candidate")
        socket?.on("ice_candidate") { args ->
            if (args.isNotEmpty()) {
                val data = args[0]
                val candidate = if (data is JSONObject) {
                    data.optString("candidate")
                } else {
                    data.toString()
                }
                callback(candidate)
            }
        }
    }

    @Throws(JSONException::class)
    fun emitEndCall(targetId: String) {
        val data = JSONObject().apply {
            put("", targetId)
        }
        socket?.emit("end_call", data)
    }

    /**
     * The event's arguments are ignored; only the fact that the call ended is reported.
     */
    fun onCallEnded(callback: () -> Unit) {
        socket?.off("end_call")
        socket?.on("end_call") {
            callback()
        }
    }

    // ==========================================
    // METODOS PARA MATCHING DE VIAJES (TINDER-STYLE)
    // ==========================================

    fun joinTrip(tripId: String, userId: String, role: String, fotoPerfil: String?) {
        // fotoPerfil is omitted when null, so the server sees no key rather than a null value.
        val data = JSONObject().apply {
            put("tripId", tripId)
            put("userId", userId)
            put("role", role)
            if (fotoPerfil != null) put("fotoPerfil", fotoPerfil)
        }
        socket?.emit("join_trip", data)
    }

    fun leaveTrip(tripId: String, userId: String, role: String) {
        val data = JSONObject().apply {
            put("tripId", tripId)
            put("userId", userId)
            put("role", role)
        }
        socket?.emit("leave_trip", data)
    }

    /**
     * Price and time are sent as strings exactly as given, with no numeric formatting or checking.
     */
    fun emitDriverOffer(tripId: String, driverId: String, nombre: String, car: String, price: String, time: String, fotoPerfil: String?) {
        val data = JSONObject().apply {
            put("tripId", tripId)
            put("driverId", driverId)
            put("nombre", nombre)
            put("", car)
            put("price", price)
            put("time", time)
            if (fotoPerfil != null) put("fotoPerfil", fotoPerfil)
        }
        socket?.emit("driver_offer", data)
    }

    /**
     * Passes the raw JSONObject through unparsed, so callers must know the server's field names;
     * the callback is not moved to the main thread.
     */
    fun onOfferAccepted(callback: (JSONObject) -> Unit) {
        socket?.off("offer_accepted")
        socket?.on("offer_accepted") { args ->
            if (args.isNotEmpty()) {
                callback(args[0] as JSONObject)
            }
        }
    }

    fun onOfferRejected(callback: (JSONObject) -> Unit) {
        socket?.off("offer_rejected")
        socket?.on("offer_rejected") { args ->
            if (args.isNotEmpty()) {
                callback(args[0] as JSONObject)
            }
        }
    }

    /**
     * The offered amount is sent as a string under montoOfertado, keyed by driver and trip ids.
     */
    fun emitSendOffer(conductorId: String, viajeId: String, montoOfertado: String) {
        val data = JSONObject().apply {
            put("conductorId", conductorId)
            put("viajeId", viajeId)
            put("montoOfertado", montoOfertado)
        }
        socket?.emit("send_offer", data)
    }

    @Throws(JSONException::class)
    fun emitDriverStatusChange(
        driverId: String, 
        onlineStatus: Boolean, 
        latitude: Double? = null, 
        longitude: Double? = null,
        driverName: String? = null,
        photoUrl: String? = null,
        car: String? = null
    ) {
        // Optional fields are added only when non-null; for example going offline with no location
        // sends just driverId and onlineStatus.
        val data = JSONObject().apply {
            put("driverId", driverId)
            put("onlineStatus", onlineStatus)
            latitude?.let { put("latitude", it) }
            longitude?.let { put("longitude", it) }
            driverName?.let { put("driverName", it) }
            photoUrl?.let { put("photoUrl", it) }
            car?.let { put("", it) }
        }
        socket?.emit("update_driver_status", data)
    }

    @Throws(JSONException::class)
    fun emitDriverLocationUpdate(driverId: String, latitude: Double, longitude: Double) {
        val data = JSONObject().apply {
            put("driverId", driverId)
            put("latitude", latitude)
            put("longitude", longitude)
        }
        socket?.emit("update_driver_location", data)
        // Logs every emit, so frequent location updates also write a log line each time.
        Log.d(TAG, "Driver location update emitted - driverId: $driverId, lat: $latitude, lon: $longitude")
    }

    fun onUpdateBalance(callback: (Double) -> Unit) {
        socket?.off("update_balance")
        socket?.on("update_balance") { args ->
            if (args.isNotEmpty()) {
                try {
                    val data = args[0] as JSONObject
                    // A missing or non-numeric saldo becomes 0.0, so a zero balance is
                    // indistinguishable from a malformed payload.
                    val saldo = data.optDouble("saldo", 0.0)
                    Log.d(TAG, "Balance update received via Socket: $saldo")
                    Handler(Looper.getMainLooper()).post {
                        callback(saldo)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing balance update", e)
                }
            }
        }
    }

    fun onErrorStatus(callback: (code: String, message: String) -> Unit) {
        // Unlike the handlers that call off first, this adds a new listener on every call, so each
        // registered callback runs for each event.
        socket?.on("error_status") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as JSONObject
                val code = data.optString("code")
                val message = data.optString("message")
                callback(code, message)
            }
        }
    }

    // ==========================================
    // CHAT TEMPORAL MOTO-CLIENTE
    // ==========================================

    @Throws(JSONException::class)
    fun tempChatJoin(viajeId: String, senderId: String, senderName: String, senderRole: String, recipientName: String, recipientRole: String) {
        // Tells the server who is joining the trip's temporary chat and who the other party is;
        // the names and roles go with every join.
        val data = JSONObject().apply {
            put("viajeId", viajeId)
            put("senderId", senderId)
            put("senderName", senderName)
            put("senderRole", senderRole)
            put("recipientName", recipientName)
            put("recipientRole", recipientRole)
        }
        socket?.emit("temp_chat_join", data)
        Log.d(TAG, "Unido al chat temporal para viaje $viajeId")
    }

    @Throws(JSONException::class)
    fun sendTempChatMessage(senderId: String, senderName: String, senderRole: String, recipientName: String, recipientRole: String, text: String, viajeId: String, type: String = "text") {
        val data = JSONObject().apply {
            put("senderId", senderId)
            put("senderName", senderName)
            put("senderRole", senderRole)
            put("recipientName", recipientName)
            put("recipientRole", recipientRole)
            put("text", text)
            put("viajeId", viajeId)
            put("type", type)
        }
        // Sends without acknowledgement and logs the message text locally.
        socket?.emit("temp_chat_message", data)
        Log.d(TAG, "Mensaje temporal enviado: $text")
    }

    /**
     * Adds a listener without removing earlier ones. A non-object payload is ignored with no
     * callback, and the callback runs off the main thread.
     */
    fun onTempChatHistory(callback: (List<Map<String, Any>>) -> Unit) {
        socket?.on("temp_chat_history") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as? JSONObject
                data?.let {
                    val messagesArray = it.optJSONArray("messages")
                    val messages = mutableListOf<Map<String, Any>>()
                    
                    if (messagesArray != null) {
                        for (i in 0 until messagesArray.length()) {
                            // optJSONObject returns null for elements that are not objects, so
                            // those are skipped instead of failing the whole list.
                            val msg = messagesArray.optJSONObject(i)
                            msg?.let { obj ->
                                messages.add(mapOf(
                                    "" to obj.optString(""),
                                    "text" to obj.optString("text"),
                                    "senderId" to obj.optString("senderId"),
                                    "senderName" to obj.optString("senderName"),
                                    "timestamp" to obj.optString("timestamp")
                                ))
                            }
                        }
                    }
                    callback(messages)
                }
            }
        }
    }

    fun onTempChatMessageReceived(callback: (Map<String, Any>) -> Unit) {
        // Replaces any earlier listener; the map has one entry per field read, with missing fields
        // given as empty strings.
        socket?.off("temp_chat_message_received")
        socket?.on("temp_chat_message_received") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as? JSONObject
                data?.let {
                val message = mapOf(
                    "" to it.optString(""),
                    "text" to it.optString("text"),
                    "senderId" to it.optString("senderId"),
                    "senderName" to it.optString("senderName"),
                    "status" to it.optString("status"),
                    "timestamp" to it.optString("timestamp")
                )
                    Log.d(TAG, "Mensaje temporal recibido: ${it.optString("text")}")
                    callback(message)
                }
            }
        }
    }

    /**
     * Adds a listener on each call and reports only the joining user's name, which is an empty
     * string when absent.
     */
    fun onTempChatUserJoined(callback: (String) -> Unit) {
        socket?.on("temp_chat_user_joined") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as? JSONObject
                data?.let {
                    val userName = it.optString("userName")
                    Log.d(TAG, "Usuario se unió al chat: $userName")
                    callback(userName)
                }
            }
        }
    }

    /**
     * The payload is ignored; this and onTempChatClosed add listeners without removing earlier
     * ones.
     */
    fun onTempChatEnding(callback: () -> Unit) {
        socket?.on("temp_chat_ending") {
            Log.d(TAG, "Chat temporal finalizando...")
            callback()
        }
    }

    fun onTempChatClosed(callback: () -> Unit) {
        socket?.on("temp_chat_closed") {
            Log.d(TAG, "Chat temporal cerrado - colección eliminada")
            callback()
        }
    }

    @Throws(JSONException::class)
    fun tempChatFinalize(viajeId: String, nombreMototaxista: String, nombreCliente: String, estado: String = "finalizado") {
        val data = JSONObject().apply {
            put("viajeId", viajeId)
            put("nombreMototaxista", nombreMototaxista)
            put("nombreCliente", nombreCliente)
            put("estado", estado)
        }
        socket?.emit("temp_chat_finalize", data)
        Log.d(TAG, "Chat temporal finalizado para viaje $viajeId")
    }

    @Throws(JSONException::class)
    fun tempChatLeave(viajeId: String, userId: String, userName: String) {
        // Identifies the leaving user by id and name for the given trip.
        val data = JSONObject().apply {
            put("viajeId", viajeId)
            put("userId", userId)
            put("userName", userName)
        }
        socket?.emit("temp_chat_leave", data)
        Log.d(TAG, "Salida del chat temporal para viaje $viajeId")
    }

    // ==========================================
    // ACCOUNT MANAGEMENT EVENTS
    // ==========================================

    fun onAccountDeleted(callback: (phone: String, userId: String) -> Unit) {
        socket?.off("account_deleted")
        socket?.on("account_deleted") { args ->
            if (args.isNotEmpty()) {
                // The try also wraps the callback, so an exception thrown by the caller's code is
                // caught and logged here instead of reaching the socket thread.
                try {
                    val data = args[0] as? JSONObject
                    data?.let {
                        // Missing phone or userId fields arrive as empty strings, so callers must
                        // handle blank values themselves.
                        val phone = it.optString("phone", "")
                        val userId = it.optString("userId", "")
                        Log.e(TAG, "🚨🚨🚨 ACCOUNT DELETED EVENT: phone=$phone, userId=$userId")
                        callback(phone, userId)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error processing account_deleted event: ${e.message}", e)
                }
            }
        }
    }
}
