/*
 * Draws barcode polygons onto a DrawScope from a Compose State that maps each path to its barcode
 * element. A path is drawn only when its style's drawPolygon and the element's shouldDrawPolygon
 * are both true. shouldHighlight picks either the highlighted or the normal set of corner radius,
 * fill flag, colours and stroke width. A drawn polygon gets an optional fill and then an outline,
 * and both use rounded corners.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas

private class BarcodePathDrawer(
    private val paths: State<Map<Path, BarcodeElement<*>>>
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // The state's value is read on each call, so every draw uses the map as it is at that
        // moment.
        paths.value.forEach { (path, barcode) ->
            if (barcode.polygonStyle.drawPolygon &&
                barcode.shouldDrawPolygon
            ) {
                if (barcode.shouldHighlight) {
                    // One corner effect is shared by fill and stroke, so both shapes round their
                    // corners by the same radius.
                    val cornerEffect = PathEffect.cornerPathEffect(barcode.polygonStyle.cornerHighlightedRadius)
                    if (barcode.polygonStyle.useFillHighlighted) {
                        // The fill goes through the raw canvas with an explicit Paint because
                        // DrawScope's Fill style takes no path effect, and the rounded corners
                        // would otherwise be lost.
                        canvas.drawIntoCanvas {
                            it.drawPath(
                                path,
                                Paint().apply {
                                    style = PaintingStyle.Fill
                                    color = barcode.polygonStyle.fillHighlightedColor
                                    pathEffect = cornerEffect
                                }
                            )
                        }
                    }
                    // The stroke is drawn after the fill so the outline stays visible on top of
                    // it, and it is drawn even when the fill is off.
                    canvas.drawPath(
                        path = path,
                        color = barcode.polygonStyle.strokeHighlightedColor,
                        style = Stroke(
                            width = barcode.polygonStyle.strokeHighlightedWidth,
                            pathEffect = cornerEffect
                        )
                    )
                } else {
                    // The normal branch mirrors the highlighted one but takes cornerRadius,
                    // useFill, fillColor, strokeColor and strokeWidth.
                    val cornerEffect = PathEffect.cornerPathEffect(barcode.polygonStyle.cornerRadius)
                    if (barcode.polygonStyle.useFill) {
                        canvas.drawIntoCanvas {
                            it.drawPath(
                                path,
                                Paint().apply {
                                    style = PaintingStyle.Fill
                                    color = barcode.polygonStyle.fillColor
                                    pathEffect = cornerEffect
                                }
                            )
                        }
                    }
                    canvas.drawPath(
                        path = path,
                        color = barcode.polygonStyle.strokeColor,
                        style = Stroke(
                            width = barcode.polygonStyle.strokeWidth,
                            pathEffect = cornerEffect
                        )
                    )
                }
            }
        }
    }
}
