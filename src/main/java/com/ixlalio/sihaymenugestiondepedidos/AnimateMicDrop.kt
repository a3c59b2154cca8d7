/*
 * Plays a two-leg offset animation, up to -100 and then down to 20, and suspends until both legs
 * finish.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateMicDrop(micOffsetY: Animatable<Float, AnimationVector1D>) {
    micOffsetY.animateTo(-100f, tween(400, easing = FastOutSlowInEasing))
    // This leg starts only after the first one ends, because animateTo suspends, so the whole drop
    // takes about 700 ms.
    micOffsetY.animateTo(20f, tween(300, easing = LinearEasing))
}
