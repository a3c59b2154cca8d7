/*
 * Stores the completion screen's composable lambdas as fields of one object: the bare screen, a
 * themed wrapper around it, and the contents of a button.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixlalio.sihaymenugestiondepedidos.ui.theme.SihayMenuGestionDePedidosTheme
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto

internal object ComposableSingletonsCompletado {

    val completadoScreenLambda: @Composable () -> Unit = {
        CompletadoScreen()
    }

    /**
     * Calls the field above instead of CompletadoScreen directly, so both paths render the same
     * lambda inside the app theme. It is invoked only during composition, after the object has
     * been initialized.
     */
    val themedPreviewLambda: @Composable () -> Unit = {
        SihayMenuGestionDePedidosTheme {
            completadoScreenLambda()
        }
    }

    /**
     * The RowScope receiver lets this fill a button's content slot. The text, an 8dp gap and the
     * arrow are laid out left to right.
     */
    val completarButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Completar Orden", fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
        Spacer(modifier = Modifier.width(8.dp))
        Icon(
            imageVector = Icons.Default.ArrowForward,
            contentDescription = null,
        )
    }

    /**
     * Has the same body as completadoScreenLambda and adds no theme wrapper of its own.
     */
    val completadoScreenPreviewLambda: @Composable () -> Unit = {
        CompletadoScreen()
    }
}
