/*
 * Holds an upload's url and public_id; duration defaults to null when not given.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class UploadResponse(
    val url: String,
    val public_id: String,
    val duration: Double? = null
)
