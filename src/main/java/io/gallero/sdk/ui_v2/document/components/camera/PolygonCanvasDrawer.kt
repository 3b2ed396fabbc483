/*
 * Draws the document-detection polygon overlay on a Compose draw scope in three layers. Extensions
 * draw their backdrop first, then the polygon is drawn with fill and stroke, then extensions draw
 * their foreground. The polygon uses the ok style or the not-ok style depending on polygonState.
 * While a progress animation is present, the ok fill is blended toward the animation's color. The
 * two fill Paints are passed in and their style, color and path effect are overwritten on each
 * draw.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils

internal fun DrawScope.drawPolygonOverlay(
    path: State<Path>,
    drawPolygon: Boolean,
    polygonOverlayExtension: List<PolygonOverlayExtension>,
    polygonState: PolygonState,
    progressPolygonAnimation: ProgressPolygonAnimation?,
    okPolygonPaint: Paint,
    notOkPolygonPaint: Paint,
) {
    // The state is read before the drawPolygon check, so this read happens on every call, even
    // when nothing is drawn.
    val polygonPath = path.value
    if (!drawPolygon) return

    polygonOverlayExtension.forEach {
        // Extensions receive the canvas size truncated to whole pixels, so a width of 1080.7
        // arrives as 1080.
        it.drawBackdrop(this, polygonPath, size.width.toInt(), size.height.toInt())
    }

    if (polygonState.hasPolygon) {
        if (polygonState.isOk) {
            val okStyle = polygonState.okStyle
            if (okStyle.isVisible()) {
                // Blends the ok fill towards the animation's style color while the animation runs.
                val interpolatedColor =
                    progressPolygonAnimation?.let { animation ->
                        val targetStyle = animation.polygonStyle
                        // If the animation's style is invisible, the blend is skipped and the
                        // plain ok fill color is used.
                        if (targetStyle.isVisible()) {
                            // Each ARGB channel moves linearly by progressFraction: 0 gives the ok
                            // fill and 1 gives the target color. For example, 0.5 from opaque red
                            // to opaque blue gives red and blue channels near 127.
                            ColorUtils.blendARGB(
                                okStyle.fillColor.toArgb(),
                                targetStyle.color.toArgb(),
                                animation.progressFraction,
                            )
                        } else {
                            okStyle.fillColor.toArgb()
                        }
                    } ?: okStyle.fillColor.toArgb()
                // One corner effect is shared by fill and stroke so both outlines round their
                // corners the same way.
                val pathEffect = PathEffect.cornerPathEffect(okStyle.cornerRadius)

                // Only the fill is animated, because the stroke below always uses okStyle.color
                // without blending.
                if (okStyle.hasFill) {
                    okPolygonPaint.style = PaintingStyle.Fill
                    okPolygonPaint.color = Color(interpolatedColor)
                    okPolygonPaint.pathEffect = pathEffect
                    // The fill is drawn through the canvas with the supplied Paint so its Fill
                    // style and corner effect apply.
                    drawContext.canvas.drawPath(polygonPath, okPolygonPaint)
                }
                if (okStyle.hasStroke) {
                    drawPath(
                        polygonPath,
                        SolidColor(okStyle.color),
                        style = Stroke(width = okStyle.strokeWidth, pathEffect = pathEffect),
                    )
                }
            }
        } else {
            // The not-ok branch has no animation, so its fill color is used as is.
            val notOkStyle = polygonState.notOkStyle
            if (notOkStyle.isVisible()) {
                val pathEffect = PathEffect.cornerPathEffect(notOkStyle.cornerRadius)

                if (notOkStyle.hasFill) {
                    notOkPolygonPaint.style = PaintingStyle.Fill
                    notOkPolygonPaint.color = notOkStyle.fillColor
                    notOkPolygonPaint.pathEffect = pathEffect
                    drawContext.canvas.drawPath(polygonPath, notOkPolygonPaint)
                }
                if (notOkStyle.hasStroke) {
                    drawPath(
                        polygonPath,
                        SolidColor(notOkStyle.color),
                        style = Stroke(width = notOkStyle.strokeWidth, pathEffect = pathEffect),
                    )
                }
            }
        }
    }

    // The foreground pass runs after the polygon, so extension drawings appear on top of it.
    polygonOverlayExtension.forEach {
        it.drawForeground(this, polygonPath, size.width.toInt(), size.height.toInt())
    }
}
