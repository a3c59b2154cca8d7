package com.ixlalio.sihaymenugestiondepedidos.network

/**
 * Every field has a default, so Kotlin gives the class a no-argument constructor that Gson uses:
 * a field the server leaves out keeps its default (empty, zero, true, null or an empty list).
 */
data class MototaxiResponse(
    val _id: String = "",
    val nombreCompleto: String = "",
    val celular: String? = null,
    val ganancias: Double = 0.0,
    val saldo: Double = 0.0,
    val activo: Boolean = true,
    val tiempoTotalApp: AppTimeDetails? = null,
    val historial: List<TripHistoryItem> = emptyList(),
    val fotoPerfil: String? = null
)
