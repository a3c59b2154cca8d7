package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableState

import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient

import retrofit2.HttpException

suspend fun fetchMototaxi(userId: String, showDialog: MutableState<Boolean>) {
    // The response body is discarded. Only a 404 shows the dialog, other HTTP codes are ignored,
    // and non-HTTP exceptions propagate.
    try {
        RetrofitClient.apiService.getMototaxi(userId)
    } catch (e: HttpException) {
        // Sin mototaxi registrado para el usuario: se muestra el diálogo
        if (e.code() == 404) {
            showDialog.value = true
        }
    }
}
