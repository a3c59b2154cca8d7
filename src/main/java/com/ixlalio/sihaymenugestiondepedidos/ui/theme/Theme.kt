/*
 * Wraps app content in MaterialTheme and picks a dark or light color scheme built from AppColors;
 * the choice follows the system dark setting unless the caller passes darkTheme.
 */
package com.ixlalio.sihaymenugestiondepedidos.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import com.ixlalio.sihaymenugestiondepedidos.AppColors

private val DarkColors = darkColorScheme(
    primary = AppColors.PrimaryGreen,
    onPrimary = AppColors.DarkBackground,
    background = AppColors.DarkBackground,
    surface = AppColors.SurfaceDark,
    outline = AppColors.BorderColor
)

/**
 * Only primary and onPrimary are set here; every other light color keeps the Material 3 default.
 */
private val LightColors = lightColorScheme(
    primary = AppColors.PrimaryGreen,
    onPrimary = AppColors.DarkBackground
)

@Composable
fun SihayMenuGestionDePedidosTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
