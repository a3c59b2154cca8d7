/*
 * Provides one shared composable lambda that draws a white back-arrow icon, which screen readers
 * announce as "Volver".
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsInformacion {
    // Back arrow icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Volver",
            tint = Color.White
        )
    }
}
