/*
 * Draws the finder overlay when invoked with a draw scope: a tinted full-canvas background with a
 * rounded window cut out of it, so content under the canvas shows through the window. The window's
 * place and size come in dp and are turned into pixels at draw time.
 */
package io.gallero.sdk.ui_v2.common.camera

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.withSaveLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * A drawing operation that renders the finder overlay on a [DrawScope]:
 * the background over the whole canvas and the finder window as a rounded
 * rectangle, both drawn inside one saved layer.
 */
internal class FinderOverlayDrawer(
    private val finderConfiguration: FinderViewAttributeHandler,
    private val leftDp: Float,
    private val topDp: Float,
    private val widthDp: Float,
    private val heightDp: Float,
    private val density: Density
) : (DrawScope) -> Unit {

    override fun invoke(canvasScope: DrawScope) {
        val width = canvasScope.size.width
        val height = canvasScope.size.height

        val canvas = canvasScope.drawContext.canvas
        val canvasSaveBounds = Rect(0f, 0f, width, height)
        val paint = Paint()

        // The clear blend mode erases pixels only within this layer, so the cut-out removes just
        // the background drawn here and not what lies beneath the canvas.
        canvas.withSaveLayer(canvasSaveBounds, paint) {
            canvasScope.drawRect(
                color = finderConfiguration.backgroundColor ?: Color.Transparent,
                topLeft = Offset.Zero,
                size = Size(width, height),
            )

            // The black colour has no visible effect because clear blending zeroes the covered
            // pixels. Position and size use the draw scope's density; for example, leftDp 16 at
            // density 2.5 gives 40 px.
            canvasScope.drawRoundRect(
                color = Color.Black,
                topLeft = Offset(
                    x = with(canvasScope) { leftDp.dp.toPx() },
                    y = with(canvasScope) { topDp.dp.toPx() }
                ),
                size = Size(
                    width = with(canvasScope) { widthDp.dp.toPx() },
                    height = with(canvasScope) { heightDp.dp.toPx() }
                ),
                cornerRadius = CornerRadius(
                    with(density) {
                        // The corner radius uses the density passed to the constructor. With no
                        // radius set, the window has square corners.
                        finderConfiguration.cornerRadius?.toPx() ?: 0f
                    }
                ),
                blendMode = BlendMode.Clear
            )
        }
    }
}
