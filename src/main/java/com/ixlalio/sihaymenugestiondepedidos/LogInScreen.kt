package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import kotlinx.coroutines.launch

/**
 * Sign-in form. The session is written before onLoginSuccess runs, so the next screen can already
 * read the stored driver data.
 */
@Composable
fun LogInScreen(
    onSwitchToRegister: () -> Unit,
    onLoginSuccess: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both fields use remember, not rememberSaveable, so typed values are lost if the activity is
    // recreated.
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().background(DarkBackground).statusBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(text = "Bienvenido de nuevo", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        // One colour set, built once per composition, is shared by both fields.
        val fieldColors = darkFieldColors()

        TextField(
            value = phone,
            onValueChange = { phone = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(text = "Teléfono", color = MutedText.copy(alpha = 0.6f)) },
            leadingIcon = { Icon(imageVector = Icons.Default.Phone, contentDescription = null, tint = MutedText) },
            singleLine = true,
            colors = fieldColors
        )
        TextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = ComposableSingletonsLogIn.passwordPlaceholder,
            leadingIcon = ComposableSingletonsLogIn.lockIcon,
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            colors = fieldColors
        )

        Text(
            text = "¿Olvidaste tu contraseña?",
            color = MutedText,
            fontSize = 14.sp,
            modifier = Modifier.clickable {
                // Recovery is a separate activity started on top, so this screen stays where it
                // was when the user comes back.
                context.startActivity(Intent(context, RecuperarContrasenaActivity::class.java))
            }
        )

        Button(
            onClick = {
                if (phone.isBlank() || password.isBlank()) {
                    Toast.makeText(context, "Por favor completa todos los campos", Toast.LENGTH_SHORT).show()
                    // Whitespace-only input counts as blank. The return leaves only this click
                    // handler, so no request is sent.
                    return@Button
                }
                scope.launch {
                    try {
                        // The server answers {exists, mototaxi} and the driver record carries its password.
                        val result = RetrofitClient.service.checkMototaxiExists(phone)
                        // If "mototaxi" is missing or is not an object, this is null and the
                        // attempt counts as wrong credentials.
                        val mototaxi = result["mototaxi"] as? Map<*, *>
                        // "exists" must be the boolean true. The stored password must equal the
                        // typed text exactly, with no trimming and matching case.
                        if (result["exists"] == true && mototaxi != null && mototaxi["password"] == password) {
                            // A missing or non-string field is stored as an empty string, except
                            // the phone, which falls back to the number typed here.
                            SessionManager(context).createLoginSession(
                                id = mototaxi["_id"] as? String ?: "",
                                name = mototaxi["nombreCompleto"] as? String ?: "",
                                email = mototaxi["correo"] as? String ?: "",
                                phone = mototaxi["celular"] as? String ?: phone,
                                dni = mototaxi["dni"] as? String ?: "",
                                brevete = mototaxi["brevete"] as? String ?: "",
                                matricula = mototaxi["matricula"] as? String ?: "",
                                password = password
                            )
                            // This must stay after createLoginSession, because the home screen
                            // reads the mototaxi id from the session as soon as it opens.
                            onLoginSuccess()
                        } else {
                            Toast.makeText(context, "Teléfono o contraseña incorrectos", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Any failure lands here, including a response that cannot be parsed, and
                        // the form keeps its input.
                        Toast.makeText(context, "Error de conexión", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.PrimaryGreen),
            content = ComposableSingletonsLogIn.signInButtonText
        )

        Text(
            text = "¿No tienes una cuenta? Regístrate",
            color = MutedText,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().clickable { onSwitchToRegister() }
        )
    }
}

/** The dark field colours of sign-up, shared by log-in and the password-recovery screens. */
@Composable
internal fun darkFieldColors() = TextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedContainerColor = AppColors.SurfaceDark,
    unfocusedContainerColor = AppColors.SurfaceDark,
    cursorColor = AppColors.PrimaryGreen
)
