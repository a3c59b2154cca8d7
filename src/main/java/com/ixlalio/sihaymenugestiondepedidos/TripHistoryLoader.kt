/*
 * Loads a user's trip history from the API as a suspend function. With a full year, month and day,
 * it fetches filtered trips, passing hour, minute and second through even when they are null.
 * Otherwise it fetches the user's whole record, saves its profile photo path to the session when
 * that path is new, and returns the record's history.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.TripHistoryItem
import kotlinx.coroutines.CoroutineScope

internal class TripHistoryLoader(
    private val filterYear: Int?,
    private val filterMonth: Int?,
    private val filterDay: Int?,
    private val userId: String,
    private val filterHour: Int?,
    private val filterMinute: Int?,
    private val filterSecond: Int?,
    private val context: Context
) : suspend (CoroutineScope) -> List<TripHistoryItem> {
    override suspend fun invoke(scope: CoroutineScope): List<TripHistoryItem> {
        // A partial date, such as a year and month with no day, falls through to the unfiltered
        // load.
        if (filterYear != null && filterMonth != null && filterDay != null) {
            return RetrofitClient.apiService.getViajes(userId, filterYear, filterMonth, filterDay, filterHour, filterMinute, filterSecond)
        }
        val response = RetrofitClient.apiService.getMototaxi(userId)
        val photoPath = response.fotoPerfil
        if (photoPath != null) {
            val session = SessionManager(context)
            val current = session.getProfileImagePath()
            // A stored value that already contains the returned path is kept, so a save happens
            // only when nothing is stored or the path is new.
            if (current == null || !current.contains(photoPath)) {
                session.saveProfileImagePath(photoPath)
            }
        }
        return response.historial
    }
}
