package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.Order

// Newest orders first
internal class OrdersByCreatedAtDesc : Comparator<Order> {
    public override fun compare(left: Order, right: Order): Int = run {
        val leftCreatedAt = left.createdAt
        val rightCreatedAt = right.createdAt
        // Arguments are swapped to reverse the order; compareValues puts null timestamps first, so
        // they land last.
        compareValues(rightCreatedAt, leftCreatedAt)
    }
}
