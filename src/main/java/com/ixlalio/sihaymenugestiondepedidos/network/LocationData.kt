/*
 * Coordinate pair where lat and lon are both nullable, so readers check each.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class LocationData(
    val lat: Double?,
    val lon: Double?
)
