package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.MototaxiResponse
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.TripHistoryRequest

/**
 * Suspends until the API call returns; any network or HTTP failure thrown by the client propagates
 * to the caller.
 */
suspend fun saveTrip(userId: String, tripReq: TripHistoryRequest): MototaxiResponse {
    return RetrofitClient.apiService.saveTripHistory(userId, tripReq)
}
