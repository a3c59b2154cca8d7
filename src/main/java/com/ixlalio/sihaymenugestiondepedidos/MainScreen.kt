/*
 * Switches between signup, login and home inside one composable, holding the choice in a saveable
 * string. The first screen is home when SessionManager reports a session; otherwise it is the
 * screen recorded in AppStateManager. Two effects keyed on the current screen then run again on
 * every switch. One records the screen and, on home, asks the backend for the account, logging out
 * on a 404. The other, on home, connects the socket and listens for account deletion, which raises
 * a dialog. The dialog's only button clears the session and returns to signup.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * accountDeleted set to true shows the deletion dialog on first composition. With a null
 * appStateManager nothing is recorded, and a user who is not logged in always starts at signup.
 */
@Composable
fun MainScreen(accountDeleted: Boolean = false, appStateManager: AppStateManager? = null) {
    val context = LocalContext.current
    val sessionManager = remember { SessionManager(context) }
    val showAccountDeletedDialog = remember { mutableStateOf(accountDeleted) }
    
    // Determinar pantalla inicial de forma síncrona
    val isLoggedIn = sessionManager.isLoggedIn()
    // Evaluated on every recomposition, but it only matters the first time: rememberSaveable keeps
    // the stored value and, after recreation, restores the saved one instead.
    val initialScreen = if (isLoggedIn) {
        "home"
    } else {
        // Usar AppStateManager para determinar la pantalla inicial
        val savedActivity = appStateManager?.getCurrentActivity()
        // Only a recorded login gives "login". Signup, main, null or any other recorded screen
        // give "signup".
        when (savedActivity) {
            AppStateManager.ACTIVITY_LOGIN -> "login"
            AppStateManager.ACTIVITY_SIGNUP -> "signup"
            else -> "signup"  // Por defecto pantalla de signup
        }
    }
    
    // rememberSaveable garantiza que la pantalla actual se preserve al rotar la pantalla
    val currentScreen = rememberSaveable { mutableStateOf(initialScreen) }
    // The dialog needs both this flag and showAccountDeletedDialog to be true. Every shown path
    // sets or clears the two together.
    val accountWasDeleted = remember { mutableStateOf(accountDeleted) }
    
    // Guardar la pantalla actual cada vez que cambie
    LaunchedEffect(currentScreen.value) {
        when {
            // Login and signup are recorded here. currentScreen only ever holds those two values
            // or "home", so nothing else reaches this branch.
            currentScreen.value != "home" -> {
                // Solo guardar login y signup
                when (currentScreen.value) {
                    "login" -> {
                        appStateManager?.saveCurrentActivity(AppStateManager.ACTIVITY_LOGIN)
                    }
                    "signup" -> {
                        appStateManager?.saveCurrentActivity(AppStateManager.ACTIVITY_SIGNUP)
                    }
                }
            }
            currentScreen.value == "home" -> {
                appStateManager?.saveCurrentActivity(AppStateManager.ACTIVITY_MAIN)
                // Home: comprobar que la cuenta sigue existiendo en el backend
                val mototaxiId = sessionManager.getUserDetails()[SessionManager.KEY_USER_ID]
                if (mototaxiId != null) {
                    try {
                        // The response is ignored; only a thrown exception changes anything. The
                        // request runs on the IO dispatcher so the network call stays off the main
                        // thread.
                        withContext(Dispatchers.IO) {
                            RetrofitClient.apiService.getMototaxi(mototaxiId)
                        }
                    } catch (e: HttpException) {
                        // Only a 404 counts as a missing account. Other HTTP errors and network
                        // failures leave the user on home. Setting currentScreen restarts both
                        // effects, but the lines after it have no suspension point, so the save
                        // and the Toast still run.
                        if (e.code() == 404) {
                            // Limpiar sesión y volver al registro
                            sessionManager.logoutUser()
                            currentScreen.value = "signup"
                            appStateManager?.saveCurrentActivity(AppStateManager.ACTIVITY_SIGNUP)
                            Toast.makeText(
                                context,
                                "Tu cuenta no existe. Regístrate nuevamente.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: Exception) {
                        // Silenciar otros errores (red, etc.)
                    }
                }
            }
        }
    }
    
    // Mostrar diálogo si la cuenta fue eliminada
    if (showAccountDeletedDialog.value && accountWasDeleted.value) {
        // onDismissRequest does nothing, so a back press or an outside tap cannot close it. Only
        // the "Entendido" button can: it clears the "user_session" preferences, logs out, resets
        // both flags and switches to signup.
        AlertDialog(
            onDismissRequest = { },
            title = {
                Text(
                    text = "Cuenta Deshabilitada",
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp,
                    color = Color.White
                )
            },
            text = {
                Text(
                    text = "Tu cuenta ha sido eliminada por el administrador.\n\n" +
                          "Por favor, contacta con soporte si necesitas más información.",
                    fontSize = 16.sp,
                    color = Color.White
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        // Limpiar todas las preferencias
                        val prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
                        prefs.edit().clear().apply()
                        sessionManager.logoutUser()
                        
                        currentScreen.value = "signup"
                        showAccountDeletedDialog.value = false
                        accountWasDeleted.value = false
                        appStateManager?.saveCurrentActivity(AppStateManager.ACTIVITY_SIGNUP)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF00D084)
                    )
                ) {
                    Text("Entendido", color = Color.White)
                }
            },
            containerColor = Color(0xFF1C1C1E),
            shape = RoundedCornerShape(16.dp)
        )
    }
    
    // Conexión Socket y escucha de eventos cuando está logueado
    LaunchedEffect(currentScreen.value) {
        // Any other screen leaves this effect idle, so the socket is not set up for login or
        // signup.
        if (currentScreen.value == "home") {
            val userPhone = sessionManager.getUserDetails()[SessionManager.KEY_USER_PHONE] ?: ""
            val mototaxiId = sessionManager.getUserDetails()[SessionManager.KEY_USER_ID] ?: ""
            
            // Missing phone or id default to empty strings, which skips the socket setup entirely.
            if (userPhone.isNotEmpty() && mototaxiId.isNotEmpty()) {
                // This effect restarts on every screen change, so each return to home calls
                // connect, register and onAccountDeleted again for the same session; the new
                // account_deleted listener replaces the one before.
                SocketManager.connect()
                // Registrar el driverId para recibir eventos específicos de este conductor
                SocketManager.register(mototaxiId)
                
                // Escuchar eventos de cuenta eliminada
                SocketManager.onAccountDeleted { deletedPhone, deletedUserId ->
                    Log.e("AccountCheck", "🚨 SOCKET.IO EVENT: Driver account deleted - Phone: $deletedPhone, UserId: $deletedUserId")
                    
                    // Normalizar, extrayendo solo dígitos
                    val normalizedDeletedPhone = deletedPhone.replace(Regex("[^0-9]"), "")
                    // Both sides keep digits only. For example, "912-345-678" and "912 345 678"
                    // both become "912345678", which is 9 digits, so they match. A number that
                    // still carries extra digits, such as a country code, is longer than 9 and
                    // never matches.
                    val normalizedUserPhone = userPhone.replace(Regex("[^0-9]"), "")
                    
                    Log.e("AccountCheck", "📱 Comparando dígitos: evento='$normalizedDeletedPhone' vs guardado='$normalizedUserPhone'")
                    
                    // SOLO comparar números de teléfono normalizados SIN prefijo
                    if (normalizedDeletedPhone == normalizedUserPhone && normalizedDeletedPhone.length == 9) {
                        Log.e("AccountCheck", "⚠️⚠️⚠️ ES MI CUENTA - Mostrando diálogo")
                        // Setting both flags makes the next recomposition show the dialog,
                        // whatever screen is showing.
                        showAccountDeletedDialog.value = true
                        accountWasDeleted.value = true
                    } else {
                        Log.e("AccountCheck", "✅ No coincide (evento=$normalizedDeletedPhone vs guardado=$normalizedUserPhone) - Ignorando evento")
                    }
                }
            }
        }
    }

    Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Any value other than these three leaves the box empty.
            when (currentScreen.value) {
                "signup" -> {
                    // Switching to home starts both effects: it records ACTIVITY_MAIN, checks the
                    // account and connects the socket.
                    SignUpScreen(
                        onSwitchToLogin = { currentScreen.value = "login" },
                        onRegisterSuccess = { currentScreen.value = "home" }
                    )
                }
                "login" -> {
                    LogInScreen(
                        onSwitchToRegister = { currentScreen.value = "signup" },
                        onLoginSuccess = { currentScreen.value = "home" }
                    )
                }
                "home" -> {
                    // Home has no callback back to this composable. It leaves home only through
                    // the 404 check or the deletion dialog.
                    MenuMain()
                }
            }
        }
    }
}
