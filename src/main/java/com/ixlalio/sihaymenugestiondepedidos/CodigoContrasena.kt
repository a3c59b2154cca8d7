package com.ixlalio.sihaymenugestiondepedidos

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.network.ForgotPasswordRequest
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.VerifyCodeRequest
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto
import kotlinx.coroutines.launch

/**
 * Second reset step. The code is checked against the server before onCodeSubmit passes it on, so
 * the next screen only ever receives a code that verified for this email.
 */
@Composable
fun CodigoContrasenaScreen(
    email: String,
    onBack: () -> Unit,
    onCodeSubmit: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Nothing limits the length or characters of the code, so any non-blank text is sent.
    var code by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().background(BackgroundDark).statusBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.Start), content = ComposableSingletonsCodigoContrasena.backIconLambda)
        Box(modifier = Modifier.size(72.dp).background(PrimaryGreen.copy(alpha = 0.1f), CircleShape), contentAlignment = Alignment.Center) {
            ComposableSingletonsCodigoContrasena.mailIconLambda()
        }
        Text(text = "Revisa tu correo", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        // The email is shown exactly as passed in.
        Text(text = "Ingresa el código que enviamos a $email", color = TextMuted, fontSize = 16.sp, fontFamily = Roboto, textAlign = TextAlign.Center)
        TextField(
            value = code,
            onValueChange = { code = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(text = "Código", color = TextMuted.copy(alpha = 0.6f)) },
            singleLine = true,
            colors = darkFieldColors()
        )
        // Only the blank check is done locally. Every other rejection arrives as an exception and
        // shows "Código incorrecto", and network failures show the same text.
        Button(
            onClick = {
                if (code.isBlank()) {
                    Toast.makeText(context, "Ingresa el código", Toast.LENGTH_SHORT).show()
                    return@Button
                }
                scope.launch {
                    try {
                        RetrofitClient.service.verifyCode(VerifyCodeRequest(email, code))
                        onCodeSubmit(code)
                    } catch (e: Exception) {
                        Toast.makeText(context, "Código incorrecto", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryGreen, contentColor = BackgroundDark)
        ) {
            Text(text = "Verificar", fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        }
        ComposableSingletonsCodigoContrasena.bulletLambda()
        // Resend calls forgotPassword with the same email, and each tap launches its own call. The
        // typed code stays in the field.
        TextButton(
            onClick = {
                scope.launch {
                    try {
                        RetrofitClient.service.forgotPassword(ForgotPasswordRequest(email))
                        Toast.makeText(context, "Código reenviado", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(context, "No se pudo enviar el código", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            content = ComposableSingletonsCodigoContrasena.refreshButtonLambda
        )
    }
}
