/*
 * Draws two animated badges, a check mark and an exclamation mark, each as a filled circle with a
 * border ring and a stroked mark path on a Canvas. Both composables follow the same sequence: a
 * remembered flag starts false, a LaunchedEffect sets it true after the first composition, and
 * animateFloatAsState then tweens progress from 0 to 1. That progress drives a graphicsLayer
 * scale, so the whole badge grows from its center, and a dash PathEffect that reveals the mark
 * along its length. In inspection mode the target is 1 from the start, so previews show the
 * finished badge.
 */
package io.gallero.sdk.ui_v2.common.animation

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max

/**
 * Check mark drawn inside a filled circle with a border.
 *
 * The mark scales in and is progressively drawn by a dash `PathEffect`
 * over [appearanceDurationMs] milliseconds (250 by default).
 */
@Composable
fun AnimatedCheckMark(
    modifier: Modifier = Modifier,
    markFatness: Dp = 7.dp,
    borderFatness: Dp = 7.dp,
    color: Color = Color.Black,
    backgroundColor: Color = Color.White,
    borderColor: Color = Color.White,
    appearanceDurationMs: Int = 250
) {
    //Boolean indicating Android Studio preview or not
    val preview = LocalInspectionMode.current
    //Becomes true once composed, which starts the animation
    val visible = remember { mutableStateOf(value = false) }
    //Provides metrics regarding Pixel density for this Composable
    val density: Density = LocalDensity.current

    //Animated appearance progress of the mark
    val progress = animateFloatAsState(
        targetValue = if (!visible.value && !preview) 0.0f else 1.0f,
        animationSpec = tween(durationMillis = appearanceDurationMs),
        label = "Checkmark"
    )
    // Used only inside the draw block, where setPath loads the path built for the current canvas
    // size before its length is read.
    val measurer: PathMeasure = PathMeasure()

    //Required to see the appearance of the mark
    LaunchedEffect("") { visible.value = true }

    // Supplies maxHeight, which sets both the inner padding and the extra circle radius that
    // reaches back out to the composable's bounds.
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center,
        propagateMinConstraints = false
    ) {
        // Padding is markFatness / 3 plus 15% of this height on each side: with a 100dp size and a
        // 7dp mark that is 7/3 + 15 ≈ 17.33dp, leaving about a 65.33dp square.
        val maxHeight = this.maxHeight
        this.maxWidth

        //Center's the mark
        Box(
            modifier = Modifier
                .padding(
                    all = markFatness / 3.0f + maxHeight * 0.15f
                ),
            contentAlignment = Alignment.Center
        ) {
            // A 1.6 ratio makes the canvas wider than tall, about 65.33dp by 40.83dp in that
            // square. graphicsLayer scales all drawing, circle included, around the canvas center
            // by progress.
            Canvas(
                modifier = Modifier
                    .aspectRatio(ratio = 1.6f)
                    .graphicsLayer(block = { //scale animation
                        this.scaleX = progress.value
                        this.scaleY = progress.value
                    })
            ) {
                // Layout size in pixels; the graphicsLayer scale does not change it, so radii and
                // path points are computed at full size.
                val w: Float = this.size.width //canvas width
                val h: Float = this.size.height //canvas height

                // Each radius adds the padding back to half the larger canvas side, so for a 100dp
                // badge it is 17.33dp + 65.33dp / 2 = 50dp, touching the bounds. The border stroke
                // is centered on that radius, so half its width lies outside it.
                with(density) {
                    //Draw background
                    drawCircle(
                        color = backgroundColor, //fill color
                        radius = markFatness.toPx() / 3.0f + (maxHeight * 0.15f).toPx() + max(w, h) / 2.0f,
                        center = Offset(x = w / 2.0f, y = h / 2.0f)
                    )

                    //Draw border
                    drawCircle(
                        color = borderColor, //border's color
                        radius = max(w, h) / 2.0f + (markFatness.toPx() / 3.0f + (maxHeight * 0.15f).toPx()),
                        center = Offset(x = w / 2.0f, y = h / 2.0f),
                        style = Stroke(
                            width = borderFatness.toPx(),
                            cap = StrokeCap.Round
                        )
                    )

                    //Check mark path
                    val path: Path = androidx.compose.ui.graphics.Path()
                        .apply { this.moveTo(x = 0.0f, y = 0.0f) }
                        .apply { moveTo(x = w / 16.7f, y = h / 1.95f) }
                        .apply { lineTo(x = w / 3.74f, y = h / 1.1179f) }
                        .apply { cubicTo(x1 = w / 3.581555f, y1 = h / 1.0904332f, x2 = w / 3.3289409f, y2 = h / 1.0867202f, x3 = w / 3.1746032f, y3 = h / 1.1092213f) }
                        .apply { lineTo(x = w / 1.07066f, y = h / 9.044f) }
                    // The path starts at the left near half the height, runs down to a low point,
                    // rounds that vertex with a short cubic, then rises toward the top-right
                    // corner. All points are fractions of w and h, so the mark stretches with the
                    // canvas. forceClosed = false keeps the measured length to the open stroke.
                    measurer.setPath(path = path, forceClosed = false)

                    //The smooth checked drawing animation
                    val length: Float = measurer.length
                    // The dash is on for progress × length and off for a full length, so the gap
                    // always covers the rest of the path and the pattern never repeats on it. For
                    // a 100px path at progress 0.3 only the first 30px are stroked. Both strokes
                    // below share this effect and width, so the black one shows only where color
                    // is translucent.
                    val effect: PathEffect = PathEffect.dashPathEffect(
                        intervals = floatArrayOf(progress.value * length, length),
                        phase = 0.0f
                    )

                    //Draw the mark
                    drawPath(
                        path = path,
                        color = Color.Black,
                        blendMode = BlendMode.SrcOver,
                        style = Stroke(
                            pathEffect = effect,
                            width = markFatness.toPx(),
                            cap = StrokeCap.Round
                        )
                    )

                    //Draw the foreground
                    drawPath(
                        path = path,
                        color = color,
                        style = Stroke(
                            pathEffect = effect,
                            width = markFatness.toPx(),
                            cap = StrokeCap.Round
                        )
                    )
                }
            }
        }
    }
}

/**
 * Warning mark (exclamation mark) drawn inside a filled circle with a border.
 *
 * The mark scales in and is progressively drawn by a dash `PathEffect`
 * over [appearanceDurationMs] milliseconds (250 by default).
 */
@Composable
fun AnimatedWarningMark(
    modifier: Modifier = Modifier,
    markFatness: Dp = 7.dp,
    borderFatness: Dp = 7.dp,
    color: Color = Color.Black,
    backgroundColor: Color = Color.White,
    borderColor: Color = Color.White,
    appearanceDurationMs: Int = 250
) {
    //Boolean indicating Android Studio preview or not
    val preview = LocalInspectionMode.current
    //Becomes true once composed, which starts the animation
    val visible = remember { mutableStateOf(value = false) }
    //Provides metrics regarding Pixel density for this Composable
    val density: Density = LocalDensity.current

    //Animated appearance progress of the mark
    val progress = animateFloatAsState(
        targetValue = if (!visible.value && !preview) 0.0f else 1.0f,
        animationSpec = tween(durationMillis = appearanceDurationMs),
        label = "Checkmark"
    )
    val measurer: PathMeasure = PathMeasure()

    //Required to see the appearance of the mark
    LaunchedEffect("") { visible.value = true }

    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center,
        propagateMinConstraints = false
    ) {
        // Same padding rule as the check mark, leaving about a 65.33dp square at 100dp.
        val maxHeight = this.maxHeight
        this.maxWidth

        //Center's the mark
        Box(
            modifier = Modifier
                .padding(
                    all = markFatness / 3.0f + maxHeight * 0.15f
                ),
            contentAlignment = Alignment.Center
        ) {
            // A 1.0 ratio fills the padded square, so w equals h and the circle again has a 50dp
            // radius in a 100dp badge.
            Canvas(
                modifier = Modifier
                    .aspectRatio(ratio = 1.0f)
                    .graphicsLayer(block = { //scale animation
                        this.scaleX = progress.value
                        this.scaleY = progress.value
                    })
            ) {
                val w: Float = this.size.width //canvas width
                val h: Float = this.size.height //canvas height

                with(density) {
                    // Stroke width in pixels. It also places the stem's lower end, so the gap to
                    // the dot grows with the stroke.
                    val markWidth: Float = markFatness.toPx()

                    //Draw background
                    drawCircle(
                        color = backgroundColor, //fill color
                        radius = markWidth / 3.0f + (maxHeight * 0.15f).toPx() + max(w, h) / 2.0f,
                        center = Offset(x = w / 2.0f, y = h / 2.0f)
                    )

                    //Draw border
                    drawCircle(
                        color = borderColor, //border's color
                        radius = max(w, h) / 2.0f + (markWidth / 3.0f + (maxHeight * 0.15f).toPx()),
                        center = Offset(x = w / 2.0f, y = h / 2.0f),
                        style = Stroke(
                            width = borderFatness.toPx(),
                            cap = StrokeCap.Round
                        )
                    )

                    //Calculate centered mark
                    val path: Path = Path()
                        .apply { this.moveTo(x = 0.0f, y = 0.0f) }
                        .apply { moveTo(x = w / 2.0f, y = h / 10.0f) }
                        .apply { lineTo(x = w / 2.0f, y = h - markWidth * 2.0f) }
                        //Dot of the exclamation mark
                        .apply { moveTo(x = w / 2.0f, y = h) }
                        .apply { lineTo(x = w / 2.0f, y = h + 1.0f) }
                    // The stem runs down the center from a tenth of the height to 2 × markWidth
                    // above the bottom. The dot is a 1px segment whose round cap makes a disc of
                    // markWidth diameter. With 7dp, each cap extends 3.5dp, leaving a 7dp visible
                    // gap, and the dot reaches 3.5dp below the canvas.
                    measurer.setPath(path = path, forceClosed = false)

                    //The smooth checked drawing animation
                    val length: Float = measurer.length
                    // Same scheme as the check mark: on for progress × length, off for a full
                    // length.
                    val effect: PathEffect = PathEffect.dashPathEffect(
                        intervals = floatArrayOf(progress.value * length, length),
                        phase = 0.0f
                    )

                    //Draw the mark
                    drawPath(
                        path = path,
                        color = Color.Black,
                        blendMode = BlendMode.SrcOver,
                        style = Stroke(
                            pathEffect = effect,
                            width = markWidth,
                            cap = StrokeCap.Round
                        )
                    )

                    //Draw the foreground
                    drawPath(
                        path = path,
                        color = color,
                        style = Stroke(
                            pathEffect = effect,
                            width = markWidth,
                            cap = StrokeCap.Round
                        )
                    )
                }
            }
        }
    }
}

/**
 * Android Studio preview of [AnimatedCheckMark].
 */
@Composable
@Preview(device = "id:pixel_4")
private fun AnimatedCheckMarkPreview() {
    // The gray background makes the white circle and border visible.
    Box(
        modifier = Modifier.background(color = Color.Gray)
    ) {
        // At 100dp the padding is about 17.33dp and the radius 50dp, so the badge meets the box
        // edges at full size.
        AnimatedCheckMark(modifier = Modifier.size(size = 100.dp))
    }
}

/**
 * Android Studio preview of [AnimatedWarningMark].
 */
@Composable
@Preview(device = "id:pixel_4")
private fun AnimatedWarningMarkPreview() {
    Box(
        modifier = Modifier.background(color = Color.Gray)
    ) {
        // Same 100dp layout as the check mark preview, with a square canvas.
        AnimatedWarningMark(modifier = Modifier.size(size = 100.dp))
    }
}
