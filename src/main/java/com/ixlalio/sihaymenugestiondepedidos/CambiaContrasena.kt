package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.network.ResetPasswordRequest
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto
import kotlinx.coroutines.launch

/**
 * Last reset step. It sends the email, the code and the new password together, so the server
 * receives the code checked on the previous screen again. On success it opens
 * ConfirmacionContrasenaActivity; onBack is wired only to the back button.
 */
@Composable
fun CambiaContrasenaScreen(
    email: String,
    code: String,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Tied to this composition, so leaving the screen cancels a reset call still in flight.
    val scope = rememberCoroutineScope()
    // remember keeps both values across recompositions only; they start empty again if the screen
    // is recreated.
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().background(BackgroundDark).statusBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        IconButton(onClick = onBack) {
            Icon(imageVector = Icons.Default.ChevronLeft, contentDescription = "Volver", tint = Color.White)
        }
        Text(text = "Nueva contraseña", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        // PasswordVisualTransformation masks only what is drawn; password still holds the typed
        // text as is.
        TextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(text = "Nueva contraseña", color = TextMuted.copy(alpha = 0.6f)) },
            leadingIcon = { Icon(imageVector = Icons.Default.Lock, contentDescription = null, tint = TextMuted) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            colors = darkFieldColors()
        )
        TextField(
            value = confirmPassword,
            onValueChange = { confirmPassword = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(text = "Confirmar contraseña", color = TextMuted.copy(alpha = 0.6f)) },
            leadingIcon = { Icon(imageVector = Icons.Default.Lock, contentDescription = null, tint = TextMuted) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            colors = darkFieldColors()
        )
        // Checks run in order: blank first, then equality. isBlank also rejects whitespace-only
        // input, so "  " in both fields reports missing fields rather than a match. The comparison
        // is exact, so "abc" and "abc " do not match.
        Button(
            onClick = {
                if (password.isBlank() || confirmPassword.isBlank()) {
                    Toast.makeText(context, "Por favor completa todos los campos", Toast.LENGTH_SHORT).show()
                    return@Button
                }
                if (password != confirmPassword) {
                    Toast.makeText(context, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show()
                    return@Button
                }
                scope.launch {
                    try {
                        // Any exception from this call lands in the catch below and only shows a
                        // toast. The activity starts only if the call returns.
                        RetrofitClient.service.resetPassword(ResetPasswordRequest(email, code, password))
                        context.startActivity(Intent(context, ConfirmacionContrasenaActivity::class.java))
                    } catch (e: Exception) {
                        Toast.makeText(context, "No se pudo cambiar la contraseña", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryGreen, contentColor = BackgroundDark)
        ) {
            Text(text = "Cambiar contraseña", fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        }
    }
}
