/*
 * Pairs an email with a code; both are required non-null strings.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class VerifyCodeRequest(
    val email: String,
    val code: String
)
