/*
 * Opens ViajeActivity for one trip by copying its fields into intent extras. It reuses the key
 * names of the order screen for the id, addresses, price, client and coordinates, and adds phone,
 * payment, passenger and progress keys.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.content.Intent

import com.ixlalio.sihaymenugestiondepedidos.network.Viaje

// Start ViajeActivity
fun startViajeActivity(context: Context, viaje: Viaje) {
    val intent = Intent(context, ViajeActivity::class.java).apply {
        putExtra("ORDER_ID", viaje._id)
        putExtra("PICKUP_ADDR", viaje.origen)
        putExtra("DROPOFF_ADDR", viaje.destino)
        putExtra("PRICE", viaje.monto)
        putExtra("CLIENT_NAME", viaje.nombreCliente)
        putExtra("CLIENT_PHONE", viaje.numeroCliente)
        putExtra("CLIENT_ID", viaje.clientId)
        putExtra("PAYMENT_METHOD", viaje.metodoPago)
        putExtra("PASSENGER_COUNT", viaje.pasajeros)
        putExtra("PICKUP_LAT", viaje.origenLat)
        putExtra("PICKUP_LNG", viaje.origenLng)
        putExtra("DROPOFF_LAT", viaje.destinoLat)
        putExtra("DROPOFF_LNG", viaje.destinoLng)
        // This is true only when estadoViaje is exactly "En curso". The comparison is
        // case-sensitive, unlike the cancelled check in the history row.
        putExtra("IS_RIDE_IN_PROGRESS", viaje.estadoViaje == "En curso" )
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    context.startActivity(intent)
}
