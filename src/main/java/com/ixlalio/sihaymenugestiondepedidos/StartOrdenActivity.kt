package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.content.Intent

import com.ixlalio.sihaymenugestiondepedidos.network.Order

fun startOrdenActivity(context: Context, order: Order) {
    val intent = Intent(context, OrdenActivity::class.java).apply {
        putExtra("orderId", order.id)
        putExtra("dish", order.dish)
        putExtra("price", order.price)
        putExtra("pickupName", order.pickupName)
        putExtra("pickupAddress", order.pickupAddress)
        putExtra("dropoffName", order.dropoffName)
        putExtra("dropoffAddress", order.dropoffAddress)

        // When pickupLocation is null, the pickup coordinate extras are left out entirely, so the
        // receiver gets no such key rather than a default.
        order.pickupLocation?.let {
            putExtra("pickupLat", it.lat)
            putExtra("pickupLon", it.lon)
        }
        order.dropoffLocation?.let {
            putExtra("dropoffLat", it.lat)
            putExtra("dropoffLon", it.lon)
        }
        // NEW_TASK allows a non-activity context. CLEAR_TOP removes the activities above any
        // existing OrdenActivity.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    context.startActivity(intent)
}
