/*
 * Holds the composable pieces of a password-code screen as lambdas stored in fields of one object,
 * so each lambda is created once and reused on every recomposition. There is a back arrow, a mail
 * icon, the content row of a resend button and a faded bullet. PrimaryGreen and TextMuted are read
 * from the package, and Roboto from the theme.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.MarkEmailUnread
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto

/**
 * Lambdas composables reutilizables de la pantalla de código de contraseña.
 */
internal object ComposableSingletonsCodigoContrasena {

    /**
     * This is the only icon here with a content description, so screen readers announce it as
     * "Volver". The others pass null, which Compose treats as decorative.
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector        = Icons.Default.ArrowBackIosNew,
            contentDescription = "Volver",
            modifier           = Modifier.size(16.dp),
            tint               = Color.White
        )
    }

    val mailIconLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // The Box wraps its content tightly, so centering only shows when a caller gives it
            // more space than the 36dp icon.
            Icon(
                imageVector        = Icons.Default.MarkEmailUnread,
                contentDescription = null,
                modifier           = Modifier.size(36.dp),
                tint               = PrimaryGreen
            )
        }
    }

    // Contenido del botón de texto para reenviar el código
    val refreshButtonLambda: @Composable RowScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The refresh icon and the label share TextMuted, so the whole button reads as one
            // muted control.
            Icon(
                imageVector        = Icons.Default.Refresh,
                contentDescription = null,
                modifier           = Modifier.size(18.dp),
                tint               = TextMuted
            )
            // This puts an 8dp gap between the 18dp icon and the label.
            Spacer(Modifier.width(8.dp))
            // The inner Row with CenterVertically keeps this 14sp text lined up with the icon,
            // whatever alignment the caller's RowScope uses.
            Text(
                text       = "Reenviar código",
                color      = TextMuted,
                fontSize   = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = Roboto
            )
        }
    }

    /**
     * fillMaxWidth with centered text keeps the dot in the middle of whatever width its parent
     * gives. copy(alpha = 0.4f) keeps TextMuted's hue at 40% opacity.
     */
    val bulletLambda: @Composable () -> Unit = {
        Text(
            text      = "•",
            modifier  = Modifier.fillMaxWidth(),
            color     = TextMuted.copy(alpha = 0.4f),
            fontSize  = 24.sp,
            textAlign = TextAlign.Center
        )
    }
}
