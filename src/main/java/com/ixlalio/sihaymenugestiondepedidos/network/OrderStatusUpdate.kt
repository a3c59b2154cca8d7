/*
 * Wraps one assigned_mototaxi_id string; Gson's default naming keeps that snake_case key.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class OrderStatusUpdate(
    val assigned_mototaxi_id: String
)
