package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.runtime.MutableDoubleState

import com.ixlalio.sihaymenugestiondepedidos.network.MototaxiResponse

// Copies the balance from the mototaxi response into the saldo state
fun updateSaldo(moto: MototaxiResponse, saldo: MutableDoubleState
) {

    // This overwrites the state with the response value and applies no check or rounding.
    saldo.doubleValue = moto.saldo

}
