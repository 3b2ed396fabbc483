/*
 * Draws a round camera shutter button in Compose: a stroked outer ring or arc that rotates
 * continuously, with a filled inner circle unless auto capture is on. One infinite transition
 * drives the arc's rotation and, when progress animation is enabled, its sweep. A remembered
 * pressed flag, set from raw touch events, animates the button's scale. When the button is
 * clickable, onClick fires when the finger lifts; when it is not, touches are still consumed and
 * only clear the pressed flag.
 */
package io.gallero.sdk.ui_v2.common.components

import android.view.MotionEvent

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.theme.alphaDimIf

import kotlin.math.min

@OptIn(ExperimentalComposeUiApi::class)
@Suppress("SameParameterValue")
@Composable
fun GalleroSnapButton(
    modifier: Modifier,
    clickable: Boolean,
    autoCapture: Boolean,
    animateProgress: Boolean = false,
    innerColor: Color =
        MaterialTheme.colors.onSurface
            .alphaDimIf(!clickable),
    outerColor: Color =
        MaterialTheme.colors.onSurface
            .alphaDimIf(!clickable),

    bigArcSpeed: Int = 3000,
    progressSpeed: Int = 1000,
    lineWidth: Dp = 2.dp,
    emptyLineWidth: Dp = 4.dp,

    arcSweepAngle: Float = 300f,
    bigArcInitialAngle: Float = 45f,

    snapButtonPressedSize: Float = 1.09F,
    snapButtonDefaultSize: Float = 1.0F,

    contentDescription: String? = null,
    onClick: () -> Unit,
) {

    val transition = rememberInfiniteTransition("snap_button_animation")

    // Runs linearly from 0 to 1 every bigArcSpeed ms, so multiplying by 360 turns the arc one full
    // revolution per cycle, starting from bigArcInitialAngle.
    val baseRotationProgress by transition.animateFloat(
        initialValue = 0F,
        targetValue = 1F,
        animationSpec = infiniteRepeatable(
            tween(bigArcSpeed, easing = LinearEasing),
        ),
        label = ""
    )

    // Runs from 0 to 2 every progressSpeed ms; the drawing maps the first half to a growing sweep
    // and the second half to a shrinking one.
    val progress by transition.animateFloat(
        initialValue = 0F,
        targetValue = 2F,
        animationSpec = infiniteRepeatable(
            tween(progressSpeed, easing = FastOutLinearInEasing),
        ),
        label = ""
    )

    val selected = remember {
        mutableStateOf(false)
    }

    // Springs the scale between the default and pressed factors, for example 1.0 to 1.09 while a
    // finger is down.
    val size by animateFloatAsState(
        targetValue = if (selected.value) snapButtonPressedSize else snapButtonDefaultSize,
        label = ""
    )

    // A null description becomes an empty string, so the button role and a description are always
    // set in semantics.
    val descriptionText = contentDescription ?: ""

    val modifiedModifier = modifier
        .semantics(mergeDescendants = false) {
            this.contentDescription = descriptionText

            role = Role.Button
        }
        .scale(size)
        .pointerInteropFilter {
            // Returning true for every event keeps this element receiving the UP or CANCEL that
            // follows its DOWN.
            if (clickable) {
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        selected.value = true
                    }

                    // No position check is made, so lifting the finger anywhere after a press
                    // triggers onClick.
                    MotionEvent.ACTION_UP -> {
                        onClick.invoke()
                        selected.value = false
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        selected.value = false
                    }
                }
            } else {
                // While not clickable, any touch resets the pressed flag, so the button shrinks
                // back if it was disabled mid-press.
                selected.value = false
            }
            true
        }

    val density = LocalDensity.current
    // Converted once per composition, so the draw lambda uses pixel values directly.
    val lineWidthPx = density.run { lineWidth.toPx() }
    val emptyLineWidthPx = density.run { emptyLineWidth.toPx() }
    Box(modifier = modifiedModifier, contentAlignment = Alignment.Center) {
        // For a 60 px square: outerRadius is 30 - 2 = 28, so the 2 px stroke spans 27 to 29 px
        // from the center. The inner circle radius is 30 - (2 + 4) = 24, which leaves a visible
        // gap between the ring and the disc.
        val drawButton: DrawScope.() -> Unit = {
            val radius =
                min(this.size.width, this.size.height) / 2 - (lineWidthPx + emptyLineWidthPx)
            val outerRadius = min(this.size.width, this.size.height) / 2 - lineWidthPx

            val size = outerRadius * 2
            drawArc(
                color = outerColor,
                startAngle = bigArcInitialAngle + baseRotationProgress * 360F,
                sweepAngle = if (animateProgress) when {
                    // Progress animation takes priority; otherwise auto capture draws an open 300
                    // degree arc and manual mode draws a full ring. For progress 0.5 the sweep is
                    // 180. At 1.5 it is 180 - 360 = -180, drawn backwards from the start angle. At
                    // 2 it reaches 0, so the arc grows to a full ring and then shrinks away.
                    progress <= 1F -> progress * 360F
                    else -> -(1 - progress) * 360F - 360
                } else if (autoCapture) arcSweepAngle else 360F,
                useCenter = false,

                // centered
                topLeft = Offset(
                    ((this.size.width - size) / 2),
                    ((this.size.height - size) / 2)
                ),
                size = Size(size, size),
                style = Stroke(
                    width = lineWidthPx,
                    cap = StrokeCap.Butt,
                ),
            )

            if (!autoCapture)
                drawCircle(
                    color = innerColor,
                    radius = radius,
                )
        }

        // Fills the scaled Box, so the drawn size follows whatever size the caller's modifier
        // gives.
        Canvas(
            modifier = Modifier.fillMaxSize(),
            onDraw = drawButton
        )
    }
}

@Preview
@Composable
fun SnapButtonAutoSnapPreview() {
    // Shows the auto capture look: a rotating arc that grows and shrinks, with no inner disc.
    GalleroSnapButton(
        modifier = Modifier.size(60.dp),
        clickable = true,
        autoCapture = true,
        animateProgress = true,
        innerColor = Color.Blue,
        outerColor = Color.Cyan,
        onClick = {},
    )
}

@Preview
@Composable
fun SnapButtonPreview() {
    // Shows the manual look: a rotating full ring around a filled disc.
    GalleroSnapButton(
        modifier = Modifier.size(60.dp),
        clickable = true,
        autoCapture = false,
        animateProgress = false,
        innerColor = Color.Blue,
        outerColor = Color.Cyan,
        onClick = {},
    )
}
