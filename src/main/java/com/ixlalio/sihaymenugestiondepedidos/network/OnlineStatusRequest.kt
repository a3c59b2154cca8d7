/*
 * JSON body for updateOnlineStatus, carrying one boolean online flag.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class OnlineStatusRequest(val onlineStatus: Boolean)
