/*
 * Bundles email, code and password into one value; all three are required non-null strings.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class ResetPasswordRequest(
    val email: String,
    val code: String,
    val password: String
)
