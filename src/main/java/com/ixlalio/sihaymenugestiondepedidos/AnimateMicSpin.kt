/*
 * Spins the given rotation to 360 at a constant speed over 700 ms and suspends until it is done.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateMicSpin(micRotation: Animatable<Float, AnimationVector1D>) {
    // The target is an absolute value, so if the rotation already sits at 360, a later call does
    // not spin it again.
    micRotation.animateTo(
        targetValue = 360f,
        animationSpec = tween(durationMillis = 700, easing = LinearEasing)
    )
}
