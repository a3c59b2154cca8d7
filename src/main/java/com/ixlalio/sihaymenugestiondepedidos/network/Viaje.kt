package com.ixlalio.sihaymenugestiondepedidos.network

/**
 * A passenger's trip request, as the server sends it; Gson fills the fields by name.
 */
data class Viaje(
    val _id: String,
    val origen: String,
    val destino: String,
    val monto: String,
    val nombreCliente: String,
    val numeroCliente: String,
    val clientId: String,
    val metodoPago: String,
    val pasajeros: String,
    val origenLat: Double,
    val origenLng: Double,
    val destinoLat: Double,
    val destinoLng: Double,
    val estadoViaje: String,
    val fecha: String
)
