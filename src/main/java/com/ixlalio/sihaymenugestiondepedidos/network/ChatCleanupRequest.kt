/*
 * Holds user1, user2 and folder strings together as one request value.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class ChatCleanupRequest(val user1: String, val user2: String, val folder: String)
