/*
 * Renders one lazy-list row: the order at the given index inside an OrderCard with horizontal
 * padding, followed by a 16 dp spacer.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlalio.sihaymenugestiondepedidos.network.Order

class OrderItemContent(private val items: List<Order>) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val order = items[index]
        Box(modifier = Modifier.padding(horizontal = 16.dp)) {
            OrderCard(order = order)
        }
        // Each row, including the last, ends with this gap.
        Spacer(modifier = Modifier.height(16.dp))
    }
}
