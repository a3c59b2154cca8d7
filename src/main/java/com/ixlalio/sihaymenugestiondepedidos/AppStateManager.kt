/*
 * Saves which screen the user is on, and the data that screen needs, in a private
 * SharedPreferences file named "app_state", and reads it back. Most save methods write their
 * fields and the screen name in one editor batch. The matching get methods return maps in which
 * each missing entry falls back to a fixed default. All groups share one flat key space, so some
 * groups overwrite each other's values. clearState wipes every group, while clearActivityState
 * forgets only the screen name.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.content.SharedPreferences

/**
 * Context.getSharedPreferences returns one instance per name within a process, so separately
 * constructed managers read and write the same data.
 */
class AppStateManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("app_state", Context.MODE_PRIVATE)

    /**
     * The ACTIVITY_ values are plain strings written under the current-activity key, not class
     * references, so changing a value means a name saved earlier no longer equals the new
     * constant.
     */
    companion object {
        // Activity names
        const val ACTIVITY_MAIN = "MainActivity"
        const val ACTIVITY_LOGIN = "LogInScreen"
        const val ACTIVITY_SIGNUP = "SignUpScreen"
        const val ACTIVITY_MENSAJE = "MensajeActivity"
        const val ACTIVITY_COMPLETADO = "CompletadoActivity"
        const val ACTIVITY_VIAJE = "ViajeActivity"
        const val ACTIVITY_ORDEN = "OrdenActivity"
        const val ACTIVITY_INFORMACION = "InformacionActivity"
        const val ACTIVITY_HISTORIAL = "HistorialActivity"
        const val ACTIVITY_CALENDARIO = "CalendarioActivity"
        const val ACTIVITY_PERFIL = "PerfilActivity"
        const val ACTIVITY_RECUPERAR_CONTRASENA = "RecuperarContrasenaActivity"
        const val ACTIVITY_CODIGO_CONTRASENA = "CodigoContrasenaActivity"
        const val ACTIVITY_CAMBIA_CONTRASENA = "CambiaContrasenaActivity"
        const val ACTIVITY_CONFIRMACION_CONTRASENA = "ConfirmacionContrasenaActivity"

        // Keys
        private const val KEY_CURRENT_ACTIVITY = "current_activity"
        // Holds either the ride id or the order id; getCommonData treats its absence as no saved
        // trip.
        private const val KEY_ID = "viaje_id"
        private const val KEY_ORIGIN = "origin"
        private const val KEY_ORIGIN_NAME = "origin_name"
        // Coordinates are stored as Float because SharedPreferences has no Double type.
        private const val KEY_ORIGIN_LAT = "origin_lat"
        private const val KEY_ORIGIN_LNG = "origin_lng"
        private const val KEY_DESTINATION = "destination"
        private const val KEY_DESTINATION_NAME = "destination_name"
        private const val KEY_DESTINATION_LAT = "destination_lat"
        private const val KEY_DESTINATION_LNG = "destination_lng"
        private const val KEY_FARE = "fare"
        private const val KEY_DISTANCE = "distance"
        private const val KEY_PAYMENT_METHOD = "payment_method"
        private const val KEY_CLIENT_NAME = "client_name"
        private const val KEY_CLIENT_PHONE = "client_phone"
        private const val KEY_CLIENT_ID = "client_id"
        private const val KEY_PASSENGER_COUNT = "passenger_count"
        
        private const val KEY_IS_RIDE_IN_PROGRESS = "is_ride_in_progress"
        private const val KEY_IS_OFFER_SENT = "is_offer_sent"
        private const val KEY_VIAJE_STATE = "viaje_state"

        // Valores posibles de KEY_VIAJE_STATE
        const val VIAJE_STATE_ESPERANDO_OFERTA = "ESPERANDO_OFERTA"
        const val VIAJE_STATE_OFERTA_ACEPTADA = "OFERTA_ACEPTADA"
        const val VIAJE_STATE_EN_CURSO = "EN_CURSO"
    }

    /**
     * Writes only the screen name; any saved trip or form data is kept.
     */
    fun saveCurrentActivity(activityName: String) {
        prefs.edit().putString(KEY_CURRENT_ACTIVITY, activityName).apply()
    }

    /**
     * Null when no screen name has been saved, or after clearActivityState or clearState removed
     * it.
     */
    fun getCurrentActivity(): String? {
        return prefs.getString(KEY_CURRENT_ACTIVITY, null)
    }

    /**
     * The three status parameters have defaults, so a call that omits them resets the status: both
     * flags become false and the state returns to VIAJE_STATE_ESPERANDO_OFERTA.
     */
    fun saveViajeState(
        viajeId: String,
        origin: String,
        originName: String,
        originLat: Double,
        originLng: Double,
        destination: String,
        destinationName: String,
        destinationLat: Double,
        destinationLng: Double,
        fare: String,
        distance: String,
        paymentMethod: String,
        clientName: String,
        clientPhone: String,
        clientId: String = "",
        passengerCount: String,
        isRideInProgress: Boolean = false,
        isOfferSent: Boolean = false,
        viajeState: String = VIAJE_STATE_ESPERANDO_OFERTA
    ) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after this call already sees the new values.
        prefs.edit().apply {
            putString(KEY_CURRENT_ACTIVITY, ACTIVITY_VIAJE)
            putString(KEY_ID, viajeId)
            putString(KEY_ORIGIN, origin)
            putString(KEY_ORIGIN_NAME, originName)
            // Narrowing to Float costs precision: near a longitude of 77 the gap between
            // neighbouring Float values is 2^-17, about 0.0000076 degrees, so finer digits are
            // lost.
            putFloat(KEY_ORIGIN_LAT, originLat.toFloat())
            putFloat(KEY_ORIGIN_LNG, originLng.toFloat())
            putString(KEY_DESTINATION, destination)
            putString(KEY_DESTINATION_NAME, destinationName)
            putFloat(KEY_DESTINATION_LAT, destinationLat.toFloat())
            putFloat(KEY_DESTINATION_LNG, destinationLng.toFloat())
            putString(KEY_FARE, fare)
            putString(KEY_DISTANCE, distance)
            putString(KEY_PAYMENT_METHOD, paymentMethod)
            putString(KEY_CLIENT_NAME, clientName)
            putString(KEY_CLIENT_PHONE, clientPhone)
            // An unknown client id is saved as an empty string rather than left absent, so it
            // still replaces any id saved earlier.
            putString(KEY_CLIENT_ID, clientId)
            putString(KEY_PASSENGER_COUNT, passengerCount)
            putBoolean(KEY_IS_RIDE_IN_PROGRESS, isRideInProgress)
            putBoolean(KEY_IS_OFFER_SENT, isOfferSent)
            putString(KEY_VIAJE_STATE, viajeState)
            apply()
        }
    }

    /**
     * Maps order names onto ride keys: price goes to the fare key, pickup to origin and dropoff to
     * destination. getCommonData therefore returns an order under the names fare, origin and
     * destination.
     */
    fun saveOrdenState(
        orderId: String,
        price: String,
        pickupAddr: String,
        dropoffAddr: String,
        pickupName: String,
        dropoffName: String,
        distance: String,
        pickupLat: Double,
        pickupLng: Double,
        dropoffLat: Double,
        dropoffLng: Double,
        clientName: String,
        clientId: String
    ) {
        // Order state shares the ride keys (id, fare, origin, destination, coordinates, client name
        // and id), so saving an order overwrites any saved ride in those fields. Phone, payment and
        // status keys are left as they were.
        prefs.edit().apply {
            putString(KEY_CURRENT_ACTIVITY, ACTIVITY_ORDEN)
            putString(KEY_ID, orderId)
            putString(KEY_FARE, price)
            putString(KEY_ORIGIN, pickupAddr)
            putString(KEY_DESTINATION, dropoffAddr)
            putString(KEY_ORIGIN_NAME, pickupName)
            putString(KEY_DESTINATION_NAME, dropoffName)
            putString(KEY_DISTANCE, distance)
            putFloat(KEY_ORIGIN_LAT, pickupLat.toFloat())
            putFloat(KEY_ORIGIN_LNG, pickupLng.toFloat())
            putFloat(KEY_DESTINATION_LAT, dropoffLat.toFloat())
            putFloat(KEY_DESTINATION_LNG, dropoffLng.toFloat())
            putString(KEY_CLIENT_NAME, clientName)
            putString(KEY_CLIENT_ID, clientId)
            apply()
        }
    }

    /**
     * Each missing entry takes a default. For example, if only saveOrdenState has run,
     * passengerCount reads "1" and viajeState reads VIAJE_STATE_ESPERANDO_OFERTA. Values are typed
     * Any? because getString is declared nullable.
     */
    fun getCommonData(): Map<String, Any?>? {
        // If no id is stored, the whole result is null, even when updateViajeState has stored
        // status flags.
        val id = prefs.getString(KEY_ID, null) ?: return null
        return mapOf(
            "id" to id,
            "origin" to prefs.getString(KEY_ORIGIN, ""),
            "originName" to prefs.getString(KEY_ORIGIN_NAME, ""),
            "originLat" to prefs.getFloat(KEY_ORIGIN_LAT, -12.046374f).toDouble(),
            "originLng" to prefs.getFloat(KEY_ORIGIN_LNG, -77.04279f).toDouble(),
            "destination" to prefs.getString(KEY_DESTINATION, ""),
            "destinationName" to prefs.getString(KEY_DESTINATION_NAME, ""),
            "destinationLat" to prefs.getFloat(KEY_DESTINATION_LAT, -12.046374f).toDouble(),
            "destinationLng" to prefs.getFloat(KEY_DESTINATION_LNG, -77.04279f).toDouble(),
            "fare" to prefs.getString(KEY_FARE, ""),
            "distance" to prefs.getString(KEY_DISTANCE, "0 km"),
            "paymentMethod" to prefs.getString(KEY_PAYMENT_METHOD, ""),
            "clientName" to prefs.getString(KEY_CLIENT_NAME, ""),
            "clientPhone" to prefs.getString(KEY_CLIENT_PHONE, ""),
            "clientId" to prefs.getString(KEY_CLIENT_ID, ""),
            "passengerCount" to prefs.getString(KEY_PASSENGER_COUNT, "1"),
            "isRideInProgress" to prefs.getBoolean(KEY_IS_RIDE_IN_PROGRESS, false),
            "isOfferSent" to prefs.getBoolean(KEY_IS_OFFER_SENT, false),
            "viajeState" to prefs.getString(KEY_VIAJE_STATE, VIAJE_STATE_ESPERANDO_OFERTA)
        )
    }

    /**
     * Removes every key in the file, including menu, history, message, completed-trip and
     * password-reset data, not only the trip.
     */
    fun clearState() {
        prefs.edit().clear().apply()
    }

    /**
     * Only the screen name is removed; trip and form data stay, so getCommonData still returns a
     * saved trip afterwards.
     */
    fun clearActivityState() {
        prefs.edit().remove(KEY_CURRENT_ACTIVITY).apply()
    }

    /**
     * Writes only the non-null arguments. updateViajeState(viajeState = VIAJE_STATE_EN_CURSO)
     * changes the state and leaves both flags as they were. It writes neither the id nor the
     * screen name, so on its own it never creates a trip that getCommonData returns.
     */
    fun updateViajeState(
        isOfferSent: Boolean? = null,
        isRideInProgress: Boolean? = null,
        viajeState: String? = null
    ) {
        val editor = prefs.edit()
        isOfferSent?.let { editor.putBoolean(KEY_IS_OFFER_SENT, it) }
        isRideInProgress?.let { editor.putBoolean(KEY_IS_RIDE_IN_PROGRESS, it) }
        viajeState?.let { editor.putString(KEY_VIAJE_STATE, it) }
        editor.apply()
    }

    fun getViajeState(): String {
        // Falls back to VIAJE_STATE_ESPERANDO_OFERTA when nothing is stored; the elvis covers
        // getString's nullable return type.
        return prefs.getString(KEY_VIAJE_STATE, VIAJE_STATE_ESPERANDO_OFERTA) ?: VIAJE_STATE_ESPERANDO_OFERTA
    }

    /**
     * Stores each date-time part as its own Int, exactly as passed and with no range check,
     * alongside the filter label. It also marks the history screen as current.
     */
    fun saveHistorialState(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, selectedFilter: String) {
        prefs.edit().apply {
            putString(KEY_CURRENT_ACTIVITY, ACTIVITY_HISTORIAL)
            putInt("filter_year", year)
            putInt("filter_month", month)
            putInt("filter_day", day)
            putInt("filter_hour", hour)
            putInt("filter_minute", minute)
            putInt("filter_second", second)
            putString("selectedFilter", selectedFilter)
            apply()
        }
    }

    fun getHistorialData(): Map<String, Any> {
        return mapOf(
            "year" to prefs.getInt("filter_year", -1),
            "month" to prefs.getInt("filter_month", -1),
            "day" to prefs.getInt("filter_day", -1),
            "hour" to prefs.getInt("filter_hour", -1),
            "minute" to prefs.getInt("filter_minute", -1),
            "second" to prefs.getInt("filter_second", -1),
            "selectedFilter" to (prefs.getString("selectedFilter", "Todos") ?: "Todos")
        )
    }

    /**
     * Unlike the other save methods that carry screen data, this one leaves the screen name alone.
     * Its "menu_" keys keep it apart from the history screen's "selectedFilter".
     */
    fun saveMenuMainState(isOnline: Boolean, selectedFilter: String) {
        prefs.edit().apply {
            putBoolean("menu_is_online", isOnline)
            putString("menu_selected_filter", selectedFilter)
            apply()
        }
    }

    fun getMenuMainData(): Map<String, Any> {
        return mapOf(
            "isOnline" to prefs.getBoolean("menu_is_online", true),
            "selectedFilter" to (prefs.getString("menu_selected_filter", "Todos") ?: "Todos")
        )
    }

    /**
     * Stores the chat participants and marks the message screen as current; no other method here
     * uses these three keys.
     */
    fun saveMensajeState(driverName: String, senderId: String, recipientId: String) {
        prefs.edit().apply {
            putString(KEY_CURRENT_ACTIVITY, ACTIVITY_MENSAJE)
            putString("driverName", driverName)
            putString("senderId", senderId)
            putString("recipientId", recipientId)
            apply()
        }
    }

    fun getMensajeData(): Map<String, String?> {
        return mapOf(
            "driverName" to prefs.getString("driverName", ""),
            "senderId" to prefs.getString("senderId", ""),
            "recipientId" to prefs.getString("recipientId", "")
        )
    }

    /**
     * Uses literal keys rather than the KEY_ constants. "price" is separate from the fare key, so
     * a completed price never overwrites the trip fare.
     */
    fun saveCompletadoState(price: String, dish: String, pickupAddr: String, dropoffAddr: String, pickupName: String, dropoffName: String, distance: String, duration: String) {
        prefs.edit().apply {
            putString(KEY_CURRENT_ACTIVITY, ACTIVITY_COMPLETADO)
            putString("price", price)
            putString("dish", dish)
            putString("pickupAddr", pickupAddr)
            putString("dropoffAddr", dropoffAddr)
            putString("pickupName", pickupName)
            putString("dropoffName", dropoffName)
            // "distance" is the same key as KEY_DISTANCE, so completed-trip distance and ride
            // distance share one stored value.
            putString("distance", distance)
            putString("duration", duration)
            apply()
        }
    }

    /**
     * distance returns whatever was written last by saveViajeState, saveOrdenState or
     * saveCompletadoState. Saving a completed trip with "5 km" and then an order with "3 km" makes
     * this return "3 km".
     */
    fun getCompletadoData(): Map<String, String?> {
        return mapOf(
            "price" to prefs.getString("price", ""),
            "dish" to prefs.getString("dish", ""),
            "pickupAddr" to prefs.getString("pickupAddr", ""),
            "dropoffAddr" to prefs.getString("dropoffAddr", ""),
            "pickupName" to prefs.getString("pickupName", ""),
            "dropoffName" to prefs.getString("dropoffName", ""),
            "distance" to prefs.getString("distance", ""),
            "duration" to prefs.getString("duration", "")
        )
    }

    // AUTH FLOW
    fun saveRecuperarState() {
        // Only the screen name is stored; this step saves no data of its own.
        prefs.edit().putString(KEY_CURRENT_ACTIVITY, ACTIVITY_RECUPERAR_CONTRASENA).apply()
    }

    /**
     * saveCambiaState also writes auth_email, so the later step overwrites the email saved here.
     */
    fun saveCodigoState(email: String) {
        prefs.edit().apply {
            putString(KEY_CURRENT_ACTIVITY, ACTIVITY_CODIGO_CONTRASENA)
            putString("auth_email", email)
            apply()
        }
    }

    fun getCodigoData(): Map<String, String?> {
        return mapOf("email" to prefs.getString("auth_email", ""))
    }

    /**
     * The email and code stay stored until clearState; saveConfirmacionState does not remove them.
     */
    fun saveCambiaState(email: String, code: String) {
        prefs.edit().apply {
            putString(KEY_CURRENT_ACTIVITY, ACTIVITY_CAMBIA_CONTRASENA)
            putString("auth_email", email)
            putString("auth_code", code)
            apply()
        }
    }

    fun getCambiaData(): Map<String, String?> {
        return mapOf(
            "email" to prefs.getString("auth_email", ""),
            "code" to prefs.getString("auth_code", "")
        )
    }

    fun saveConfirmacionState() {
        prefs.edit().putString(KEY_CURRENT_ACTIVITY, ACTIVITY_CONFIRMACION_CONTRASENA).apply()
    }
}
