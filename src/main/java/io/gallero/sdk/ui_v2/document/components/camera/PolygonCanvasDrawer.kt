package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import n0.n_2

/**
 * Draw callback that layers each extension's backdrop, then the polygon, then each extension's
 * foreground. Both paints are reused and changed on every call.
 */
private class PolygonCanvasDrawer(
    private val path: State<Path>,
    private val drawPolygon: Boolean,
    private val polygonOverlayExtension: List<PolygonOverlayExtension>,
    private val polygonState: PolygonState,
    private val progressPolygonAnimation: ProgressPolygonAnimation?,
    private val okPolygonPaint: Paint,
    private val notOkPolygonPaint: Paint,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val polygonPath = path.value
        // This also skips every extension's backdrop and foreground, not only the polygon.
        if (!drawPolygon) return

        // Drawn before the polygon so it stays underneath.
        polygonOverlayExtension.forEach {
            it.drawBackdrop(
                scope,
                polygonPath,
                n_2.t(scope.f()).toInt(),
                n_2.m(scope.f()).toInt(),
            )
        }

        if (polygonState.hasPolygon) {
            if (polygonState.isOk) {
                if (polygonState.okStyle.isVisible) {
                    // Blends the ok color towards the animation's style color while the animation runs.
                    val interpolatedColor =
                        progressPolygonAnimation?.let { animation ->
                            val targetStyle = animation.polygonStyle
                            // Fraction 0 gives the ok color and 1 the animation color; 0.25 mixes
                            // each channel 75% ok, 25% target.
                            if (targetStyle != null && targetStyle.isVisible) {
                                ColorUtils.blendARGB(
                                    polygonState.okStyle.color.toArgb(),
                                    targetStyle.color.toArgb(),
                                    animation.progressFraction,
                                )
                            } else {
                                polygonState.okStyle.color.toArgb()
                            }
                        } ?: polygonState.okStyle.color.toArgb()
                    // The fill and the stroke share this effect.
                    val pathEffect = PathEffect.cornerPathEffect(polygonState.okStyle.dashIntervals)

                    if (polygonState.okStyle.hasFill) {
                        // The fill is drawn before the stroke so the outline stays on top.
                        val nativeCanvas = scope.drawContext.canvas
                        okPolygonPaint.style = PaintingStyle.Fill
                        okPolygonPaint.color = polygonState.okStyle.color
                        okPolygonPaint.color = Color(interpolatedColor)
                        okPolygonPaint.pathEffect = pathEffect
                        nativeCanvas.drawPath(polygonPath, okPolygonPaint)
                    }
                    // The outline uses the style's brush, so only the fill follows the animated
                    // color.
                    scope.drawPath(
                        polygonPath,
                        polygonState.okStyle.brush,
                        style =
                            Stroke(
                                width = polygonState.okStyle.strokeWidth,
                                pathEffect = pathEffect,
                            ),
                    )
                }
            } else {
                if (polygonState.notOkStyle.isVisible) {
                    val pathEffect = PathEffect.cornerPathEffect(polygonState.notOkStyle.dashIntervals)

                    if (polygonState.notOkStyle.hasFill) {
                        val nativeCanvas = scope.drawContext.canvas
                        notOkPolygonPaint.style = PaintingStyle.Fill
                        // The not-ok fill is never blended with the animation.
                        notOkPolygonPaint.color = polygonState.notOkStyle.color
                        notOkPolygonPaint.pathEffect = pathEffect
                        nativeCanvas.drawPath(polygonPath, notOkPolygonPaint)
                    }
                    scope.drawPath(
                        polygonPath,
                        polygonState.notOkStyle.brush,
                        style =
                            Stroke(
                                width = polygonState.notOkStyle.strokeWidth,
                                pathEffect = pathEffect,
                            ),
                    )
                }
            }
        }

        // Runs whenever drawPolygon is true, even with no polygon or an invisible style.
        polygonOverlayExtension.forEach {
            it.drawForeground(
                scope,
                polygonPath,
                n_2.t(scope.f()).toInt(),
                n_2.m(scope.f()).toInt(),
            )
        }
    }
}
