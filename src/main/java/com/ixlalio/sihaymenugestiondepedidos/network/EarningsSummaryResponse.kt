/*
 * Four required Int totals (diario, semanal, mensual, anual), none with defaults.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class EarningsSummaryResponse(
    val diario: Int,
    val semanal: Int,
    val mensual: Int,
    val anual: Int
)
