/*
 * Holds fixed pieces of Compose UI for the trip screen as lambda values in one object, so each
 * lambda is created once and the same instance is reused on every recomposition instead of being
 * rebuilt. There is the screen entry itself, two white action icons, the titles, messages and
 * button labels for four dialogs (offer taken by another driver, trip cancelled, confirm cancel,
 * confirm finish), a close icon and minus and plus signs. None of the lambdas reads or writes
 * state, so they can be used in any order.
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
 * Composable lambdas without captured state, shared by the Viaje screen and its dialogs.
 */
object ComposableSingletonsViaje {

    /**
     * Calls ViajeScreen with no arguments, so this lambda captures nothing and can be shared by
     * every caller.
     */
    internal val viajeScreen: @Composable () -> Unit = {
        ViajeScreen()
    }

    // Preview content: the Viaje screen wrapped in the app theme
    internal val themedViajeScreen: @Composable () -> Unit = {
        SihayMenuGestionDePedidosTheme {
            ViajeScreen()
        }
    }

    /**
     * The content description is what accessibility services read for this icon, and the white
     * tint is fixed here rather than taken from the theme.
     */
    internal val messageIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Message, contentDescription = "Mensaje", tint = Color.White)
    }

    internal val myLocationIcon: @Composable () -> Unit = {
        Icon(Icons.Default.MyLocation, contentDescription = "Mi Ubicaci\u00f3n", tint = Color.White)
    }

    /**
     * The RowScope receiver matches the content slot that Material3 buttons take. The text is the
     * same as tripCancelledButtonText, but the two are kept as separate values so either dialog
     * can change on its own.
     */
    internal val offerRejectedButtonText: @Composable RowScope.() -> Unit = {
        Text("Aceptar", color = BackgroundDark, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    /**
     * Title and message of the dialog shown when another driver has already taken the offered
     * trip.
     */
    internal val offerRejectedTitle: @Composable () -> Unit = {
        Text("Aviso", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val offerRejectedText: @Composable () -> Unit = {
        Text("Otro conductor ya acept\u00f3 este viaje", color = TextSecondary, fontFamily = Roboto)
    }

    internal val tripCancelledButtonText: @Composable RowScope.() -> Unit = {
        Text("Aceptar", color = BackgroundDark, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val tripCancelledTitle: @Composable () -> Unit = {
        Text("Aviso", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val tripCancelledText: @Composable () -> Unit = {
        Text("El viaje fue cancelado", color = TextSecondary, fontFamily = Roboto)
    }

    /**
     * Both answers in the cancel dialog use white text, while finalizeYesButtonText below uses
     * BackgroundDark.
     */
    internal val cancelYesButtonText: @Composable RowScope.() -> Unit = {
        Text("S\u00ed", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val cancelNoButtonText: @Composable RowScope.() -> Unit = {
        Text("No", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val cancelConfirmTitle: @Composable () -> Unit = {
        Text("Confirmar Cancelaci\u00f3n", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val cancelConfirmText: @Composable () -> Unit = {
        Text("\u00bfQuieres cancelar el viaje?", color = TextSecondary, fontFamily = Roboto)
    }

    internal val finalizeYesButtonText: @Composable RowScope.() -> Unit = {
        Text("S\u00ed, Finalizar", color = BackgroundDark, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val finalizeNoButtonText: @Composable RowScope.() -> Unit = {
        Text("No", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val finalizeConfirmTitle: @Composable () -> Unit = {
        Text("Finalizar Viaje", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = Roboto)
    }

    internal val finalizeConfirmText: @Composable () -> Unit = {
        Text("\u00bfHas llegado a tu destino?", color = TextSecondary, fontFamily = Roboto)
    }

    /**
     * The Box only centres the 20 dp icon when the caller's constraints make the Box larger than
     * the icon. Otherwise the Box wraps the icon exactly.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                Icons.Outlined.Close,
                contentDescription = "Close",
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
        }
    }

    /**
     * Unlike the dialog texts, the minus and plus signs set no font family, so they use the
     * default font at 24 sp.
     */
    internal val minusText: @Composable () -> Unit = {
        Text("-", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }

    internal val plusText: @Composable () -> Unit = {
        Text("+", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }
}
