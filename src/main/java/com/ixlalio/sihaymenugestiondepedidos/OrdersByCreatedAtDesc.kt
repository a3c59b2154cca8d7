/*
 * Orders orders by creation time, newest first.
 */
package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.Order

// Newest orders first
internal class OrdersByCreatedAtDesc : Comparator<Order> {
    /**
     * Swapping the arguments to compareValues reverses the natural ascending order.
     */
    override fun compare(left: Order, right: Order): Int = compareValues(right.createdAt, left.createdAt)
}
