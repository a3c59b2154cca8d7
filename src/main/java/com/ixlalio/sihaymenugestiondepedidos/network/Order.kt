package com.ixlalio.sihaymenugestiondepedidos.network

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without calling the constructor, so the Kotlin defaults below are not
 * applied when a JSON field is missing. Non-null Strings can then hold null, and the Booleans come
 * out false.
 */
data class Order(
    val id: String,
    val dish: String,
    val timeAgo: String,
    val price: String,
    val pickupDistance: String,
    val pickupName: String,
    val pickupAddress: String,
    val dropoffName: String,
    val dropoffAddress: String,
    val totalDistance: String,
    val totalTime: String,
    val isHighValue: Boolean = false, // Valor por defecto
    val status: String = "Pendiente", // Valor por defecto
    val formattedTime: String = "",    // Valor por defecto
    @SerializedName("createdAt")
    val createdAt: String? = null,     // Valor por defecto
    val pickupLocation: LocationData? = null, // Valor por defecto
    val dropoffLocation: LocationData? = null,
    // --- CAMPOS PARA VIAJES Y PAGOS ---
    val isViaje: Boolean = false,
    val paymentMethod: String = "Efectivo",
    val clientName: String = "",
    val passengerCount: String = "1",
    val clientPhoneNumber: String = "",
    val clientId: String = ""
)
