/*
 * Carries trip details where every field is required, and, unlike TripHistoryItem, there is no
 * fecha.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class TripHistoryRequest(
    val plato: String,
    val ganancia: Double,
    val recogida: String,
    val entrega: String
)
