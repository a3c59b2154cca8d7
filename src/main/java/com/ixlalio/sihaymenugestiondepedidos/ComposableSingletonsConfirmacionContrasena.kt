/*
 * Holds two shared composable lambdas for a password-confirmation screen: a check-circle icon
 * inside a centering Box, and the bold Roboto label for a main-menu button. The label takes a
 * RowScope receiver, so it fits a Material button's content slot and can only be called where a
 * RowScope is in scope.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto

/**
 * Object properties are initialized once, so every caller reuses the same lambda instances.
 */
object ComposableSingletonsConfirmacionContrasena {
    // Centered check-mark icon shown on the confirmation screen
    internal val checkIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // A null contentDescription marks the icon as decorative for accessibility services,
            // and its tint is BackgroundDark.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = BackgroundDark
            )
        }
    }

    // Label of the button that returns to the main menu
    internal val mainMenuButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Ir al men\u00fa principal",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = Roboto
        )
    }
}
