package com.ixlalio.sihaymenugestiondepedidos.network

/**
 * The email the recovery code is sent to.
 */
data class ForgotPasswordRequest(
    val email: String
)
