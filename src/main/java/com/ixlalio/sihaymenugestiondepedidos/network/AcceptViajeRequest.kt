/*
 * Holds numeroMototaxista and nombreMototaxista; nuevoMonto is optional and null by default.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class AcceptViajeRequest(
    val numeroMototaxista: String,
    val nombreMototaxista: String,
    val nuevoMonto: String? = null
)
