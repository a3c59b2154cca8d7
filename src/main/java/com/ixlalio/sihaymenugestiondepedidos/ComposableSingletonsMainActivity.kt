package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Fixed texts for the "account not found" dialog shown from the main activity. The confirm label
 * takes RowScope as its receiver, so it is used where a button's row content is expected.
 */
object ComposableSingletonsMainActivity {
    // Label of the dialog's confirm button
    internal val acceptButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Aceptar",
            color = Color.Black
        )
    }

    // Title of the "account not found" dialog
    internal val accountNotFoundTitle: @Composable () -> Unit = {
        Text(
            text = "Cuenta no encontrada",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    // Body of the "account not found" dialog
    internal val accountNotFoundText: @Composable () -> Unit = {
        Text(
            text = "Esta cuenta ya no est\u00e1 en la base de datos. Por favor, reg\u00edstrate nuevamente.",
            color = Color.White
        )
    }
}
