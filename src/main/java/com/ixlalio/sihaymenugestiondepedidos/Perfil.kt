package com.ixlalio.sihaymenugestiondepedidos

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.network.EarningsSummaryResponse
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.UpdatePhotoRequest
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URL

/**
 * Deletes the driver on the server; false when the call fails.
 */
internal suspend fun deleteAccount(userId: String): Boolean {
    // Success only means the call returned without throwing; its result is not inspected. Any
    // exception is logged and turned into false, so callers get no reason for the failure.
    return try {
        RetrofitClient.apiService.deleteMototaxi(userId)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

@Composable
fun PerfilScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sessionManager = remember { SessionManager(context) }
    // Session details are read once and kept for the life of this composition, so a later change
    // to the stored session is not picked up here.
    val userDetails = remember { sessionManager.getUserDetails() }
    // A missing id becomes the empty string, and the earnings and photo calls below still run with
    // it.
    val userId = userDetails[SessionManager.KEY_USER_ID] ?: ""
    val userName = userDetails[SessionManager.KEY_USER_NAME] ?: ""

    // Holds the photo URL from the session. The effect below is keyed on this value, so setting a
    // new URL starts a fresh download.
    val profileImage = remember { mutableStateOf(sessionManager.getProfileImagePath()) }
    val displayBitmap = remember { mutableStateOf<Bitmap?>(null) }
    var earnings by remember { mutableStateOf<EarningsSummaryResponse?>(null) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // A change of URL cancels a download still in progress for the old one. A null URL returns
    // early and leaves whatever bitmap is already shown.
    LaunchedEffect(profileImage.value) {
        val url = profileImage.value ?: return@LaunchedEffect
        withContext(Dispatchers.IO) {
            // decodeStream gives null for data it cannot decode, which brings back the placeholder
            // icon. A thrown exception instead leaves the previous bitmap in place.
            try { displayBitmap.value = URL(url).openStream().use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { e.printStackTrace() }
        }
    }

    // Runs once per userId. On failure earnings stays null and every tile below shows 0.
    LaunchedEffect(userId) {
        try {
            earnings = RetrofitClient.apiService.getEarningsSummary(userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // GetContent gives null when the picker is closed without a choice, and nothing is uploaded
    // then.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                try {
                    val bytes = withContext(Dispatchers.IO) {
                        // openInputStream can return null. The !! turns that into an exception, so
                        // it ends in the same toast as a failed upload.
                        context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                    }
                    val filePart = MultipartBody.Part.createFormData(
                        "file", "perfil.jpg", bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                    )
                    val folderBody = "Mototaxista_Perfil".toRequestBody("text/plain".toMediaTypeOrNull())
                    val nameBody = userName.trim().toRequestBody("text/plain".toMediaTypeOrNull())
                    val response = RetrofitClient.apiService.uploadImage(filePart, folderBody, nameBody, nameBody)
                    // savedUrl starts as the upload's URL, and the callback passed to
                    // updateProfileImage may replace it before it is sent to the server.
                    var savedUrl = response.url
                    updateProfileImage(response, sessionManager, { savedUrl = it }, profileImage)
                    // This runs last, so if it throws, the steps above have already run and the
                    // error toast still appears.
                    RetrofitClient.apiService.updateProfilePhoto(userId, UpdatePhotoRequest(savedUrl))
                } catch (e: Exception) {
                    e.printStackTrace()
                    showUploadErrorToast(context)
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Mi Perfil", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        Spacer(modifier = Modifier.height(24.dp))

        val bitmap = displayBitmap.value
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "Foto de perfil",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(120.dp).clip(CircleShape)
            )
        } else {
            Icon(
                Icons.Default.Person,
                contentDescription = null,
                tint = TextSecondary,
                modifier = Modifier.size(120.dp).clip(CircleShape).background(BorderColor)
            )
        }
        TextButton(onClick = { pickImage.launch("image/*") }) {
            Text("Cambiar foto", color = PrimaryGreen, fontFamily = Roboto)
        }
        Text(userName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)

        Spacer(modifier = Modifier.height(24.dp))
        Text(
            "Resumen de ganancias",
            color = TextSecondary,
            fontSize = 14.sp,
            fontFamily = Roboto,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            EarningsItem("Hoy", earnings?.diario, Modifier.weight(1f))
            EarningsItem("Semana", earnings?.semanal, Modifier.weight(1f))
            EarningsItem("Mes", earnings?.mensual, Modifier.weight(1f))
            EarningsItem("Año", earnings?.anual, Modifier.weight(1f))
        }

        Spacer(modifier = Modifier.height(24.dp))
        PerfilOption(Icons.Default.Person, "Información personal") {
            context.startActivity(Intent(context, InformacionActivity::class.java))
        }
        PerfilOption(Icons.Default.CalendarMonth, "Historial de viajes") {
            context.startActivity(Intent(context, CalendarioActivity::class.java))
        }
        PerfilOption(Icons.AutoMirrored.Filled.Logout, "Cerrar sesión") {
            sessionManager.logoutUser()
            // The session is cleared first. NEW_TASK with CLEAR_TASK drops the current task's
            // activities, so Back cannot return to this screen. finish() runs only when the
            // context is an Activity.
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("DESTINATION", "signup")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            (context as? Activity)?.finish()
        }
        PerfilOption(Icons.Default.Delete, "Eliminar cuenta", Color(0xFFE57373)) {
            showDeleteDialog = true
        }
    }

    // The confirm click hides the dialog in the same handler that launches the deletion.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("Eliminar cuenta") },
            text = { Text("¿Seguro que quieres eliminar tu cuenta? Esta acción no se puede deshacer.") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    scope.launch(block = DeleteAccountAction(userId, sessionManager, context))
                }) { Text("Eliminar", color = Color(0xFFE57373)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("Cancelar", color = Color.White) }
            },
            containerColor = BackgroundDark,
            titleContentColor = Color.White,
            textContentColor = TextSecondary
        )
    }
}

@Composable
private fun EarningsItem(label: String, amount: Int?, modifier: Modifier) {
    Surface(color = BorderColor, shape = RoundedCornerShape(12.dp), modifier = modifier) {
        Column(modifier = Modifier.padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(label, color = TextSecondary, fontSize = 12.sp, fontFamily = Roboto)
            // A null amount prints as "S/ 0", so earnings that failed to load look the same as
            // zero earnings.
            Text("S/ ${amount ?: 0}", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        }
    }
}

@Composable
private fun PerfilOption(icon: ImageVector, label: String, color: Color = Color.White, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = color)
        Spacer(modifier = Modifier.width(16.dp))
        Text(label, color = color, fontSize = 16.sp, fontFamily = Roboto)
    }
}
