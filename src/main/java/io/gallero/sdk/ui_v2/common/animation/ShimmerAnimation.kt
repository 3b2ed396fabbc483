/*
 * Builds an animated diagonal gradient brush from one color and hands it to content to paint a
 * shimmer placeholder. An infinite transition moves the gradient end from the origin to (1000,
 * 1000) px over each second, then jumps back and repeats.
 */
package io.gallero.sdk.ui_v2.common.animation

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

@Composable
fun ShimmerAnimation(color: Color, content: @Composable (brush: Brush) -> Unit) {
    val infiniteTransition = rememberInfiniteTransition()
    val animationProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )
    // Scales the color's own alpha so the middle is faint, e.g. alpha 0.5 gives 0.45, 0.1, 0.45.
    val shimmerColorShades = listOf(
        color.copy(alpha = .9f * color.alpha),
        color.copy(alpha = .2f * color.alpha),
        color.copy(alpha = .9f * color.alpha)
    )
    // Start stays at zero, so the band stretches as the end moves, and areas past the end keep the
    // last shade.
    val brush = Brush.linearGradient(
        colors = shimmerColorShades,
        start = Offset.Zero,
        end = Offset(x = animationProgress, y = animationProgress)
    )
    content(brush)
}
