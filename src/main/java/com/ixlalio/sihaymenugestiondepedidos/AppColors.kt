/*
 * Holds the app's five fixed colors in one object and exposes some of them under top-level
 * aliases; MutedText and TextMuted are the same color.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.ui.graphics.Color

object AppColors {
    val PrimaryGreen = Color(0xFF36E27B)

    val DarkBackground = Color(0xFF112117)

    val SurfaceDark = Color(0xFF1C2620)

    val BorderColor = Color(0xFF3D5245)

    val MutedText = Color(0xFF9EB7A8)
}

// Top-level names the screens use for the same palette.
val MutedText = AppColors.MutedText

val DarkBackground = AppColors.DarkBackground

val TextMuted = AppColors.MutedText

val primaryChat = AppColors.PrimaryGreen
