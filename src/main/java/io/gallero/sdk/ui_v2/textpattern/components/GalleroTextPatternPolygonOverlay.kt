package io.gallero.sdk.ui_v2.textpattern.components

import android.graphics.Rect
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import io.gallero.sdk.camera.FrameHandlerBase.PreviewFrame
import io.gallero.sdk.textpattern.WordBox
import kotlinx.coroutines.flow.Flow

/**
 * How [GalleroTextPatternPolygonOverlay] draws the word boxes: whether at all ([visible]), whether
 * they are [filled] with [fillColor], their outline ([strokeWidth] in px, [lineColor]) and whether
 * the outline grows with the size of a box ([shouldAutoincreaseStroke]).
 */
data class TextPatternPolygonStyle(
    val visible: Boolean = true,
    val filled: Boolean = true,
    val strokeWidth: Float = 3f,
    val lineColor: Color = Color.White,
    val fillColor: Color = Color.Transparent,
    val shouldAutoincreaseStroke: Boolean = true,
)

/**
 * Draws the word boxes of the latest recognised text ([polygons]) over the camera preview. A box
 * is given in the pixels of the camera frame, relative to the frame's finder area when it has one;
 * the latest frame of [frameSize] gives that frame's size, rotation and finder area, from which
 * the boxes are scaled to this overlay's size (the axes swap for frames rotated by 90 or 270
 * degrees). [polygonStyle] adjusts the default style.
 */
@Composable
fun GalleroTextPatternPolygonOverlay(
    polygons: Flow<List<WordBox>>,
    frameSize: Flow<PreviewFrame>,
    showPolygon: Boolean,
    polygonStyle: (TextPatternPolygonStyle) -> TextPatternPolygonStyle,
) {
    val wordBoxes = polygons.collectAsState(initial = emptyList()).value
    val frame = frameSize.collectAsState(initial = null).value
    val style = remember(polygonStyle) { polygonStyle(TextPatternPolygonStyle()) }
    if (!showPolygon || !style.visible || frame == null) return

    Canvas(modifier = Modifier.fillMaxSize()) {
        val portrait = frame.frameOrientation % 180 == 0
        val frameWidth = (if (portrait) frame.width else frame.height).toFloat()
        val frameHeight = (if (portrait) frame.height else frame.width).toFloat()
        if (frameWidth <= 0f || frameHeight <= 0f) return@Canvas
        val finder: Rect? = frame.finderRect
        for (wordBox in wordBoxes) {
            val box = wordBox.boundingRect
            val left = (box.left + (finder?.left ?: 0)) / frameWidth * size.width
            val top = (box.top + (finder?.top ?: 0)) / frameHeight * size.height
            val right = (box.right + (finder?.left ?: 0)) / frameWidth * size.width
            val bottom = (box.bottom + (finder?.top ?: 0)) / frameHeight * size.height
            val boxSize = Size(right - left, bottom - top)
            if (style.filled) {
                drawRect(style.fillColor, Offset(left, top), boxSize)
            }
            val strokeWidth = if (style.shouldAutoincreaseStroke) {
                maxOf(style.strokeWidth, minOf(boxSize.width, boxSize.height) / 10f)
            } else {
                style.strokeWidth
            }
            drawRect(style.lineColor, Offset(left, top), boxSize, style = Stroke(width = strokeWidth))
        }
    }
}
