/*
 * Holds one trip history entry; only fecha is non-null, so every other field may be missing.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class TripHistoryItem(
    val fecha: String,
    val plato: String?,
    val ganancia: Double?,
    val recogida: String?,
    val entrega: String?
)
