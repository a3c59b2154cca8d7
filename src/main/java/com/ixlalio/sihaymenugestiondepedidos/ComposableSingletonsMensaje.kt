/*
 * Holds the message screen's fixed composable content as lambda values, each created once so the
 * same instance can be handed to any slot that takes content. This covers dialog labels, icons,
 * the "HOY" day separator and the send/mic toggle. Each lambda's receiver type matches the slot it
 * fills: RowScope for button content, LazyItemScope for list items and AnimatedContentScope for
 * animated switches. The theme wrapper reads mensajeScreen only when it runs.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsMensaje {
    /**
     * Red marks the destructive choice, while the cancel label keeps the chat accent colour
     * primaryChat.
     */
    internal val deleteButtonText: @Composable RowScope.() -> Unit = { Text(text = "Eliminar", color = Color.Red) }
    internal val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = "Cancelar", color = primaryChat) }
    internal val deleteTitle: @Composable () -> Unit = { Text(text = "Eliminar mensaje", color = Color.White) }
    internal val deleteText: @Composable () -> Unit = { Text(text = "¿Deseas eliminar este mensaje?", color = Color.White) }
    internal val backIcon: @Composable () -> Unit = { Icon(Icons.Rounded.ArrowBack, contentDescription = "Volver", modifier = Modifier.size(28.dp), tint = primaryChat) }
    /**
     * The header is drawn as a pill: a circle-shaped background at 5% white alpha behind text
     * padded 12dp by 4dp, centred across the full row width, with the text itself at 30% alpha.
     */
    internal val todayHeader: @Composable LazyItemScope.() -> Unit = { Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { Text(text = "HOY", modifier = Modifier
        .background(Color.White.copy(alpha = 0.05f), CircleShape)
        .padding(horizontal = 12.dp, vertical = 4.dp), color = Color.White.copy(alpha = 0.3f), fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 2.sp) } }
    /**
     * A null contentDescription means accessibility services treat this icon and the other
     * unlabelled icons below as decorative.
     */
    internal val cameraIcon: @Composable () -> Unit = { Icon(Icons.Rounded.PhotoCamera, contentDescription = null, tint = Color.White.copy(alpha = 0.6f)) }
    internal val attachIcon: @Composable () -> Unit = { Icon(Icons.Rounded.AttachFile, contentDescription = null, tint = Color.White.copy(alpha = 0.6f)) }
    /**
     * The showSend argument is the target state supplied by AnimatedContent: true shows the 20dp
     * Send icon and false shows the 24dp Mic icon, so flipping the state animates between them.
     */
    internal val sendOrMicIcon: @Composable AnimatedContentScope.(showSend: Boolean) -> Unit = { showSend -> if (showSend) { Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.Black) } else { Icon(Icons.Rounded.Mic, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.Black) } }
    internal val mensajeScreen: @Composable () -> Unit = { MensajeScreen() }
    /**
     * Forces the dark variant of the app theme around the screen content.
     */
    internal val themedMensajeScreen: @Composable () -> Unit = { SihayMenuGestionDePedidosTheme(darkTheme = true, content = ComposableSingletonsMensaje.mensajeScreen) }
    internal val imageBackIcon: @Composable () -> Unit = { Icon(Icons.Rounded.ArrowBack, contentDescription = null, tint = Color.White) }
    internal val mensajeScreenPreview: @Composable () -> Unit = { MensajeScreen() }
}
