/*
 * Rotates the given Animatable to -60 over 300 ms and suspends until it gets there.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateLidOpen(lidRotation: Animatable<Float, AnimationVector1D>) {
    // Calling animateTo stops any animation already running on this Animatable, and the new one
    // starts from the current value.
    lidRotation.animateTo(
        targetValue = -60f,
        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing)
    )
}
