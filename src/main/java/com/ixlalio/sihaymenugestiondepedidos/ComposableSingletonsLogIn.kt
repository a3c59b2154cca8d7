/*
 * Keeps reusable composable lambdas for the login screen: the password placeholder, a lock icon,
 * the sign-in button label, and a preview of LogInScreen with two empty callbacks. The placeholder
 * and the icon both use MutedText, with the placeholder at 60% alpha. The label's RowScope
 * receiver matches a button's content slot.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Because these are object properties, each lambda is built once and reused. The lock icon has a
 * null contentDescription, so it stays decorative for accessibility.
 */
object ComposableSingletonsLogIn {
    // Placeholder of the password field
    internal val passwordPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Contrase\u00f1a",
            color = MutedText.copy(alpha = 0.6f)
        )
    }

    // Lock icon of the password field
    internal val lockIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            tint = MutedText
        )
    }

    // Label of the sign-in button
    internal val signInButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Iniciar Sesi\u00f3n",
            color = DarkBackground,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Login screen with no-op callbacks
    internal val logInScreenPreview: @Composable () -> Unit = {
        LogInScreen({}, {})
    }
}
