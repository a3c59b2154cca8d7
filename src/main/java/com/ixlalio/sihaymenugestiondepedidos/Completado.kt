/*
 * Completes a delivered trip. CompletadoScreen reads the stored trip details once, shows them, and
 * on a button press sends them to the backend as a trip-history record. saveTrip wraps the API
 * call so the button's coroutine can await it. Any exception from reading the session, parsing the
 * price or making the request ends in a toast and leaves the screen up.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.network.MototaxiResponse
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.TripHistoryRequest
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto
import kotlinx.coroutines.launch

/**
 * Suspends until RetrofitClient's apiService answers the save for this user id, and returns that
 * response directly.
 */
suspend fun saveTrip(userId: String, tripReq: TripHistoryRequest): MototaxiResponse {
    return RetrofitClient.apiService.saveTripHistory(userId, tripReq)
}

/**
 * The trip CompletadoActivity saved. "Completar Orden" records it in this driver's history and
 * returns to main; a failure only shows a toast and stays here.
 */
@Composable
fun CompletadoScreen() {
    val context = LocalContext.current
    // This scope is tied to the composition, so a pending save is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // remember reads the stored data only once per composition, not on every recomposition; every
    // field below falls back to an empty string when its key is absent.
    val data = remember { AppStateManager(context).getCompletadoData() }
    val price = data["price"] ?: ""
    val dish = data["dish"] ?: ""
    val pickupName = data["pickupName"] ?: ""
    val dropoffAddr = data["dropoffAddr"] ?: ""

    Column(
        modifier = Modifier.fillMaxSize().background(BackgroundDark).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically)
    ) {
        Text(price, color = PrimaryGreen, fontSize = 36.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        Text(dish, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        Text("$pickupName · ${data["pickupAddr"] ?: ""}", color = TextSecondary, fontFamily = Roboto)
        Text("${data["dropoffName"] ?: ""} · $dropoffAddr", color = TextSecondary, fontFamily = Roboto)
        Text("${data["distance"] ?: ""}  ${data["duration"] ?: ""}", color = TextSecondary, fontFamily = Roboto)
        Spacer(modifier = Modifier.height(24.dp))
        Button(
            onClick = {
                scope.launch {
                    try {
                        val myId = SessionManager(context).getUserDetails()[SessionManager.KEY_USER_ID] ?: ""
                        // The price text loses its "S/" prefix before parsing. For example,
                        // "S/12.50" becomes 12.5 and the default "S/0.00" becomes 0.0. Text that
                        // still isn't a number throws and lands in the catch.
                        saveTrip(myId, TripHistoryRequest(dish, price.replace("S/", "").trim().toDouble(), pickupName, dropoffAddr))
                        // Reached only after the save returns without throwing.
                        returnToMain(context)
                    } catch (e: Exception) {
                        Toast.makeText(context, "Error al completar la orden", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryGreen, contentColor = BackgroundDark),
            content = ComposableSingletonsCompletado.completarButtonLambda
        )
    }
}
