/*
 * On Compose effect disposal, asks SocketManager to leave the trip under the "driver" role.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.DisposableEffectResult
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager

class SocketLeaveDisposable(private val viajeId: String?, private val currentUserId: String?) : DisposableEffectResult {
    override fun dispose() {
        // A null or empty trip id, or a null user id, skips the call.
        if (!viajeId.isNullOrEmpty() && currentUserId != null) {
            SocketManager.leaveTrip(viajeId, currentUserId, "driver")
        }
    }
}
