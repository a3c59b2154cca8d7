/*
 * Gson-mapped time split from años to segundos; all fields default to 0, so missing JSON keys read
 * as 0.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

import com.google.gson.annotations.SerializedName

data class AppTimeDetails(
    @SerializedName("años")
    val años: Int = 0,
    val meses: Int = 0,
    val dias: Int = 0,
    val horas: Int = 0,
    val minutos: Int = 0,
    val segundos: Int = 0
)
