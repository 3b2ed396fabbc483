/*
 * Implements a layout measure block that measures its child under the incoming constraints. It
 * passes values from the placeable as the layout's width and height, then places the child using
 * values from the path's bounds converted with toInt.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

private class PathBoundsPlacer(
    private val path: Path,
) : (MeasureScope, Measurable, Constraints) -> MeasureResult {
    override fun invoke(
        scope: MeasureScope,
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val placeable = measurable.measure(constraints)
        // The bounds are taken on each measure pass, so a later change to the path only moves the
        // child when layout runs again.
        val pathBounds = path.getBounds()

        return scope.layout(
            width = placeable.o1(),
            height = placeable.i1(),
            placementBlock = {
                placeable.r(pathBounds.t().toInt(), pathBounds.B().toInt())
            }
        )
    }
}
