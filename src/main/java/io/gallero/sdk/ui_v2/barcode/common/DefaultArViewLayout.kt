/*
 * Serves as a measure function: it measures the single child with the incoming constraints, then
 * offsets it against the bounding box of the captured path. The reported layout size is the
 * child's own measured size, while the placement offset comes from the path bounds and the chosen
 * position.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemInfoPosition

// Positions the info popup relative to the barcode outline bounds.
private class DefaultArViewLayout(
    private val path: Path,
    private val overlayPosition: BarcodeItemInfoPosition,
    private val counterIsVisible: Boolean,
) : (MeasureScope, Measurable, Constraints) -> MeasureResult {
    override fun invoke(
        scope: MeasureScope,
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        val placeable = measurable.measure(constraints)

        val pathBounds = path.getBounds()
        val popupWidth = placeable.width
        val popupHeight = placeable.height

        // Centres the popup horizontally on the path; popupWidth / 2 is integer division, so a 101
        // px popup over a centre at 200 gives x = 200 - 50 = 150.
        val popupX = (pathBounds.center.x - popupWidth / 2).toFloat()
        val popupY = when (overlayPosition) {
            // Centre y minus half the height is the path's top edge, so the popup's bottom edge
            // ends 10 dp above it.
            BarcodeItemInfoPosition.ABOVE ->
                (pathBounds.center.y - pathBounds.height / 2 - popupHeight - scope.run { 10.dp.toPx() }).toFloat()

            // BELOW and DISABLED share one result: the popup's top edge sits 10 dp below the
            // path's bottom edge.
            BarcodeItemInfoPosition.BELOW,
            BarcodeItemInfoPosition.DISABLED ->
                (pathBounds.center.y + pathBounds.height / 2 + scope.run { 10.dp.toPx() }).toFloat()

            BarcodeItemInfoPosition.STACKED -> {
                // With the counter visible, the popup's top sits 8 dp below the path centre;
                // otherwise the popup is centred vertically on the path.
                if (counterIsVisible) {
                    (pathBounds.center.y + scope.run { 8.dp.toPx() }).toFloat()
                } else {
                    (pathBounds.center.y - popupHeight / 2).toFloat()
                }
            }
        }

        // toInt truncates the offsets toward zero, and placeRelative mirrors x in right-to-left
        // layouts.
        return scope.layout(popupWidth, popupHeight) {
            placeable.placeRelative(popupX.toInt(), popupY.toInt())
        }
    }
}
