/*
 * Holds reusable composable lambdas as single shared instances: the order screen, with or without
 * the app theme, white icons, and fixed Spanish texts for an order-taken notice and its accept
 * buttons. Each is a val on an object, so every caller gets the same lambda instance instead of a
 * new one per use. @JvmField exposes each one as a plain static field.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.outlined.Close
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
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme

/**
 * The object is initialized once, on first access, and all its lambdas are created at that point.
 */
internal object ComposableSingletonsOrden {
    @JvmField
    val themedOrdenScreen: @Composable () -> Unit  = @Composable {
        SihayMenuGestionDePedidosTheme {
            OrdenScreen()
        }
    }
    @JvmField
    val messageIcon: @Composable () -> Unit  = @Composable {
        // The tint is fixed to white, whatever the theme is.
        Icon(imageVector = Icons.Default.Message, contentDescription = "Mensaje", tint = Color.White)
    }
    @JvmField
    val myLocationIcon: @Composable () -> Unit  = @Composable {
        Icon(
            imageVector = Icons.Default.MyLocation,
            contentDescription = "Mi Ubicación",
            tint = Color.White
        )
    }
    @JvmField
    val orderTakenButtonText: @Composable RowScope.() -> Unit  = @Composable {
        Text(text = "Aceptar", color = BackgroundDark, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }
    @JvmField
    val orderTakenTitle: @Composable () -> Unit  = @Composable {
        Text("Aviso", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }
    @JvmField
    val orderTakenText: @Composable () -> Unit  = @Composable {
        Text("Un mototaxista ya tomó ese pedido", color = TextSecondary, fontFamily = Roboto)
    }
    @JvmField
    val closeIcon: @Composable () -> Unit  = @Composable {
        // Box with no size modifier sizes to its content, so it hugs the 20 dp icon.
        Box(
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = "Close",
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
        }
    }
    @JvmField
    val acceptOrderButtonText: @Composable RowScope.() -> Unit  = @Composable {
        Text(
            text = "Aceptar",
            color = BackgroundDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = Roboto
        )
    }
    @JvmField
    val ordenScreen: @Composable () -> Unit  = @Composable {
        OrdenScreen()
    }
    @JvmField
    val ordenScreenPreview: @Composable () -> Unit  = @Composable {
        OrdenScreen()
    }
}
