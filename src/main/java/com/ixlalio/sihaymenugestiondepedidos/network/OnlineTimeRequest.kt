/*
 * JSON body for updateOnlineTime, holding the segundos count as an Int.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class OnlineTimeRequest(val segundos: Int)
