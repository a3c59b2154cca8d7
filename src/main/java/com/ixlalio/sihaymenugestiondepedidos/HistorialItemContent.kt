/*
 * Draws one row of an order-history lazy list. The class holds the order list, and when it is
 * invoked with an index it shows that order as a RideItem with horizontal padding.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlalio.sihaymenugestiondepedidos.network.Order

class HistorialItemContent(private val items: List<Order>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val order = items[index]
        Box(
            modifier = Modifier.padding(horizontal = 20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // An empty formattedTime falls back to timeAgo. The status is shown in upper case, and
            // a status of "cancelado" in any letter case marks the row as cancelled.
            RideItem(
                time = order.formattedTime.ifEmpty { order.timeAgo },
                price = order.price,
                rideName = order.dish,
                pickupLocation = order.pickupName,
                dropoffLocation = order.dropoffName,
                status = order.status.uppercase(),
                isRide =  order.isViaje,
                isCancelled = order.status.equals("Cancelado", ignoreCase = true)
            )
        }
    }
}
