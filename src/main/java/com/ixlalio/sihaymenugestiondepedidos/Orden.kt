package com.ixlalio.sihaymenugestiondepedidos

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.compose.rememberMarkerState
import com.ixlalio.sihaymenugestiondepedidos.network.OrderStatusUpdate
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto
import kotlinx.coroutines.launch

/**
 * The order OrdenActivity saved, on its map with pickup and dropoff markers. Aceptar assigns it to
 * this driver: on success the completed screen opens with the order's data; when the server refuses
 * (another driver already has it) the "Aviso" dialog leads back to main.
 */
@Composable
fun OrdenScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val data = remember { AppStateManager(context).getCommonData() ?: emptyMap() }
    val orderId = data["id"] as? String ?: ""
    val price = data["fare"] as? String ?: ""
    val pickupAddr = data["origin"] as? String ?: ""
    val pickupName = data["originName"] as? String ?: ""
    val dropoffAddr = data["destination"] as? String ?: ""
    val dropoffName = data["destinationName"] as? String ?: ""
    val distance = data["distance"] as? String ?: ""
    val pickup = LatLng(data["originLat"] as? Double ?: 0.0, data["originLng"] as? Double ?: 0.0)
    val dropoff = LatLng(data["destinationLat"] as? Double ?: 0.0, data["destinationLng"] as? Double ?: 0.0)

    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(pickup, 14f)
    }
    val currentUserLocation = remember { mutableStateOf<LatLng?>(null) }
    var showTakenDialog by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(context).lastLocation.addOnSuccessListener { location ->
                location?.let { currentUserLocation.value = LatLng(it.latitude, it.longitude) }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(BackgroundDark)) {
        GoogleMap(modifier = Modifier.fillMaxSize(), cameraPositionState = cameraPositionState) {
            Marker(state = rememberMarkerState(position = pickup), title = pickupName, snippet = pickupAddr)
            Marker(state = rememberMarkerState(position = dropoff), title = dropoffName, snippet = dropoffAddr)
        }

        Column(
            modifier = Modifier.align(Alignment.CenterEnd).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            FloatingActionButton(
                onClick = {
                    val details = SessionManager(context).getUserDetails()
                    context.startActivity(Intent(context, MensajeActivity::class.java).apply {
                        putExtra("driverName", data["clientName"] as? String ?: "")
                        putExtra("senderId", details[SessionManager.KEY_USER_ID] ?: "")
                        putExtra("recipientId", data["clientId"] as? String ?: "")
                    })
                },
                containerColor = BorderColor,
                content = ComposableSingletonsOrden.messageIcon
            )
            FloatingActionButton(
                onClick = { scope.launch { zoomToUserLocation(cameraPositionState, currentUserLocation) } },
                containerColor = BorderColor,
                content = ComposableSingletonsOrden.myLocationIcon
            )
        }

        if (showTakenDialog) {
            AlertDialog(
                onDismissRequest = {},
                confirmButton = {
                    Button(
                        onClick = { returnToMain(context) },
                        colors = ButtonDefaults.buttonColors(containerColor = PrimaryGreen),
                        content = ComposableSingletonsOrden.orderTakenButtonText
                    )
                },
                title = ComposableSingletonsOrden.orderTakenTitle,
                text = ComposableSingletonsOrden.orderTakenText,
                containerColor = BackgroundDark
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(BackgroundDark, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .padding(20.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    price,
                    color = PrimaryGreen,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = Roboto,
                    modifier = Modifier.weight(1f)
                )
                IconButton(
                    onClick = { returnToMain(context) },
                    modifier = Modifier.size(36.dp).background(BorderColor, CircleShape),
                    content = ComposableSingletonsOrden.closeIcon
                )
            }
            Text(distance, color = TextSecondary, fontFamily = Roboto)
            Spacer(modifier = Modifier.height(12.dp))
            Text(pickupName, color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
            Text(pickupAddr, color = TextSecondary, fontFamily = Roboto)
            Spacer(modifier = Modifier.height(8.dp))
            Text(dropoffName, color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
            Text(dropoffAddr, color = TextSecondary, fontFamily = Roboto)
            Spacer(modifier = Modifier.height(16.dp))
            Button(
                onClick = {
                    scope.launch {
                        try {
                            val myId = SessionManager(context).getUserDetails()[SessionManager.KEY_USER_ID] ?: ""
                            val assigned = RetrofitClient.apiService.assignOrder(orderId, OrderStatusUpdate(myId)) as? Map<*, *>
                            context.startActivity(Intent(context, CompletadoActivity::class.java).apply {
                                putExtra("PRICE", price)
                                putExtra("DISH", assigned?.get("dish") as? String)
                                putExtra("PICKUP_ADDR", pickupAddr)
                                putExtra("DROPOFF_ADDR", dropoffAddr)
                                putExtra("PICKUP_NAME", pickupName)
                                putExtra("DROPOFF_NAME", dropoffName)
                                putExtra("DISTANCE", distance)
                                putExtra("DURATION", assigned?.get("totalTime") as? String)
                            })
                        } catch (e: Exception) {
                            // 409 from the server: another driver already took it.
                            showTakenDialog = true
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryGreen),
                content = ComposableSingletonsOrden.acceptOrderButtonText
            )
        }
    }
}
