package com.ixlalio.sihaymenugestiondepedidos.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The setting that points the app at this machine: where the JVM property backend.url is set
 * (e.g. http://127.0.0.1:4123), it replaces the scheme and host of a fixed server address.
 */
fun backendUrl(url: String): String =
    System.getProperty("backend.url")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it.trimEnd('/')) } ?: url

/**
 * BASE_URL ends with a slash, and Retrofit requires one for the base URL. Relative endpoint paths
 * are resolved against it.
 */
object RetrofitClient {

    // Esta es la URL base del servidor
    private val BASE_URL = backendUrl("https://api.ride-service.example/")

    // Creamos una instancia de Retrofit (solo se crea una vez - Singleton)
    val service: MototaxiService by lazy { // Usamos 'val' y 'lazy' para que se cree solo cuando se use
        // This builder runs only on the first access to service. After that, both service and
        // apiService return that same instance.
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MototaxiService::class.java) // Creamos el objeto del servicio
    }

    // Esto permite que otras partes de la app llamen a RetrofitClient.apiService
    val apiService: MototaxiService
        get() = service
}

/**
 * Converts a timestamp to Lima local time as "yyyy-MM-dd HH:mm:ss"; null or blank gives "",
 * unparseable input is returned unchanged.
 */
fun formatOrderTime(createdAt: String?): String {
    if (createdAt.isNullOrBlank()) return ""
    
    // Si ya viene formateado como "yyyy-MM-dd HH:mm:ss", devolver directamente
    val hasTimeRegex = Regex("""\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}""")
    // Already in the output layout, so it is passed through without any time zone shift.
    if (hasTimeRegex.matches(createdAt)) {
        return createdAt
    }

    return try {
        val inputFormats = listOf(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { 
                timeZone = TimeZone.getTimeZone("UTC") 
            },
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        )
        
        var date: Date? = null
        // The first format that parses wins; failures are swallowed so the next one is tried.
        for (format in inputFormats) {
            try {
                date = format.parse(createdAt)
                if (date != null) break
            } catch (_: Exception) {}
        }

        if (date == null) return createdAt

        val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        outputFormat.timeZone = TimeZone.getTimeZone("America/Lima")
        outputFormat.format(date)
    } catch (e: Exception) {
        createdAt
    }
}

fun Viaje.toOrder() = Order(
    id = _id,
    dish = "Viaje: $nombreCliente",
    timeAgo = formatOrderTime(fecha),
    price = "S/$monto",
    pickupDistance = "0 km",
    pickupName = origen,
    pickupAddress = origen,
    dropoffName = "",
    dropoffAddress = destino,
    totalDistance = "Calculando...",
    totalTime = "Varía",
    isHighValue = monto.toDoubleOrNull()?.let { it > 10.0 } ?: false,
    formattedTime = fecha,
    createdAt = fecha,
    pickupLocation = LocationData(origenLat, origenLng),
    dropoffLocation = LocationData(destinoLat, destinoLng),
    isViaje = true,
    paymentMethod = metodoPago,
    clientName = nombreCliente,
    passengerCount = pasajeros,
    clientPhoneNumber = numeroCliente,
    clientId = clientId
)
