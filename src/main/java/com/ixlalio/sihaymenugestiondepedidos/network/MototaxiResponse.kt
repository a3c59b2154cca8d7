package com.ixlalio.sihaymenugestiondepedidos.network

/**
 * Only _id and nombreCompleto lack defaults; every other field falls back to zero, true, null or
 * an empty list.
 */
data class MototaxiResponse(
    val _id: String,
    val nombreCompleto: String,
    val celular: String? = null,
    val ganancias: Double = 0.0,
    val saldo: Double = 0.0,
    val activo: Boolean = true,
    val tiempoTotalApp: AppTimeDetails? = null,
    val historial: List<TripHistoryItem> = emptyList(),
    val fotoPerfil: String? = null
)
