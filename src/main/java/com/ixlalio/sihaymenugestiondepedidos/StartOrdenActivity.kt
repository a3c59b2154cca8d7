/*
 * Opens OrdenActivity for one order by packing the order's fields into intent extras. The
 * receiving screen must read them back under these same key names.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.content.Intent

import com.ixlalio.sihaymenugestiondepedidos.network.Order

fun startOrdenActivity(context: Context, order: Order) {
    val intent = Intent(context, OrdenActivity::class.java).apply {
        putExtra("ORDER_ID", order.id)
        putExtra("dish", order.dish)
        putExtra("PRICE", order.price)
        putExtra("PICKUP_NAME", order.pickupName)
        putExtra("PICKUP_ADDR", order.pickupAddress)
        putExtra("DROPOFF_NAME", order.dropoffName)
        putExtra("DROPOFF_ADDR", order.dropoffAddress)
        putExtra("DISTANCE", order.totalDistance)
        putExtra("CLIENT_NAME", order.clientName)
        putExtra("CLIENT_ID", order.clientId)

        // Coordinates are added only when the location exists, so the receiver must handle missing
        // PICKUP_LAT/LNG or DROPOFF_LAT/LNG extras.
        order.pickupLocation?.let {
            putExtra("PICKUP_LAT", it.lat)
            putExtra("PICKUP_LNG", it.lon)
        }
        order.dropoffLocation?.let {
            putExtra("DROPOFF_LAT", it.lat)
            putExtra("DROPOFF_LNG", it.lon)
        }
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP reuses an existing
        // instance by clearing the activities above it.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    context.startActivity(intent)
}
