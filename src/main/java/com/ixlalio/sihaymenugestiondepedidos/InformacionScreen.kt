/*
 * Shows the signed-in user's stored profile as a read-only list of labelled fields under a top bar
 * with a back button. InformacionScreen reads the details from SessionManager, pairs each with a
 * label, and renders each pair through InfoItem inside a scrolling column. Fields appear in the
 * order they are declared, because mapOf keeps insertion order. A missing value shows "No
 * disponible", and the password row is a fixed mask rather than anything read from the session.
 * InformacionTopBar only passes the back tap to the caller, and nothing here writes to the
 * session.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto

/**
 * SurfaceDark and SurfaceBorder are private to this file; TextSecondary is public and shared by
 * the other screens.
 */
private val SurfaceDark = AppColors.SurfaceDark
private val SurfaceBorder = AppColors.BorderColor
val TextSecondary = AppColors.MutedText

@Composable
fun InformacionScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // The manager and its lookup sit in the composable body, so both run again on every
    // recomposition.
    val sessionManager = SessionManager(context)
    val userDetails = sessionManager.getUserDetails()

    // Mapa con todos los datos requeridos
    val infoMap = mapOf(
        "Nombre Completo" to (userDetails[SessionManager.KEY_USER_NAME] ?: "No disponible"),
        "Correo" to (userDetails[SessionManager.KEY_USER_EMAIL] ?: "No disponible"),
        "Teléfono" to (userDetails[SessionManager.KEY_USER_PHONE] ?: "No disponible"),
        "DNI" to (userDetails[SessionManager.KEY_USER_DNI] ?: "No disponible"),
        "Brevete" to (userDetails[SessionManager.KEY_USER_BREVETE] ?: "No disponible"),
        "Matrícula Moto" to (userDetails[SessionManager.KEY_USER_MATRICULA] ?: "No disponible"),
        "Contraseña" to "********"
    )

    // Scaffold's paddingValues are applied before the 24 dp side padding, so the fields start
    // below the top bar. Scrolling is added after both paddings, so the padded area is what
    // scrolls.
    Scaffold(
        topBar = { InformacionTopBar(onBackClick) },
        containerColor = BackgroundDark
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // spacedBy also puts 20 dp between this spacer and the first field, so the first field
            // sits 8 + 20 = 28 dp below the top bar.
            Spacer(modifier = Modifier.height(8.dp))

            // Generamos los campos de solo lectura
            infoMap.forEach { (label, value) ->
                InfoItem(label, value)
            }

            // After the last field the gap is 20 dp from spacedBy plus this 32 dp, which is 52 dp
            // in all.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

@Composable
fun InformacionTopBar(onBackClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The bar does no navigation itself; the tap goes straight to the caller's onBackClick.
        IconButton(onClick = onBackClick) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
        }
        Text(
            text = "Información Personal",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = Roboto,
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}

/**
 * Draws one read-only field: a small muted label above a full-width bordered box that holds the
 * value. Nothing in it can be edited or clicked.
 */
@Composable
fun InfoItem(label: String, value: String) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = label,
            color = TextSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = Roboto,
            modifier = Modifier.padding(bottom = 6.dp)
        )
        Surface(
            color = SurfaceDark,
            shape = MaterialTheme.shapes.medium,
            border = BorderStroke(1.dp, SurfaceBorder),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = value,
                color = Color.White,
                fontSize = 16.sp,
                fontFamily = Roboto,
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}
