/*
 * Polls the server in an endless loop, publishing pending trips converted to orders followed by
 * available orders, and updating the shared loading and error state.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState

import com.ixlalio.sihaymenugestiondepedidos.network.Order
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.formatOrderTime
import com.ixlalio.sihaymenugestiondepedidos.network.toOrder

import kotlinx.coroutines.delay

suspend fun loadOrders(
    ordersList: MutableState<List<Order>>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // Only cancelling the calling coroutine ends this loop; the delay is a cancellation point.
    while (true) {
        try {
            // Combina los viajes pendientes con los pedidos disponibles
            val pendingViajes = RetrofitClient.apiService.getPendingViajes().map { it.toOrder() }
            val availablePedidos = RetrofitClient.apiService.getAvailableOrders().map { 
                it.copy(createdAt = formatOrderTime(it.createdAt))
            }
            
            // The list is published only when both requests succeed, with trips placed before
            // available orders.
            val combinedOrders = pendingViajes + availablePedidos
            
            ordersList.value = combinedOrders
            // A successful fetch clears any earlier error.
            isLoading.value = false
            errorMessage.value = null
        } catch (e: Exception) {
            e.printStackTrace()
            // Mantenemos las órdenes previas si falla la carga
            if (ordersList.value.isEmpty()) {
                errorMessage.value = "Esperando solicitudes..."
            }
            if (ordersList.value.isEmpty()) {
                isLoading.value = false
            }
        }
        delay(3000) // Polling cada 3 segundos
    }
}
