/*
 * Holds ready-made composable lambdas for a password-recovery form: a back chevron, a lock-reset
 * header icon, the email field's label and mail icon, and the sign-in button's text. Each lambda
 * is created once as a property of a singleton object, so callers reuse the same instance on every
 * recomposition instead of building a new one. Colors come from BackgroundDark, TextMuted and
 * PrimaryGreen, and all text uses Roboto.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto

/**
 * Properties are initialized together the first time the object is accessed.
 */
internal object ComposableSingletonsRecuperarContrasena {
    // TopBar — Icono ChevronLeft (Atrás)
    val chevronLeftIcon = @Composable {
        // "Volver" gives screen readers a label, since the icon carries the button's meaning.
        Icon(
            imageVector = Icons.Default.ChevronLeft,
            contentDescription = "Volver",
            tint = Color.White
        )
    }

    // Header Visual — Icono LockReset
    val lockResetIcon = @Composable {
        // With a bare Modifier the Box takes the 36 dp size of its icon.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            // A null description marks the icon as decorative for accessibility.
            Icon(
                imageVector = Icons.Default.LockReset,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = BackgroundDark
            )
        }
    }

    // Campo Correo — Label
    val emailLabelText = @Composable {
        // Alpha 0.6 makes the label fainter than the mail icon, which uses TextMuted at full
        // opacity.
        Text(
            text = "Correo electrónico",
            color = TextMuted.copy(alpha = 0.6f),
            fontFamily = Roboto
        )
    }

    // Campo Correo — Icono Mail
    val mailIcon = @Composable {
        Icon(
            imageVector = Icons.Default.Mail,
            contentDescription = null,
            tint = TextMuted
        )
    }

    // Footer — Texto del botón
    val signInButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Inicia sesión",
            color = PrimaryGreen,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = Roboto
        )
    }
}
