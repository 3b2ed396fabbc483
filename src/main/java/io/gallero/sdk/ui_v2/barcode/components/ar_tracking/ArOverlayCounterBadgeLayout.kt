/*
 * Keeps a placeable and float x and y, and when invoked in a placement scope passes both
 * coordinates to its r call as Ints.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.ui.layout.Placeable

internal class ArOverlayCounterBadgeLayout(
    private val placeable: Placeable,
    private val x: Float,
    private val y: Float
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            // toInt truncates toward zero, so 12.9 gives 12 and -0.7 gives 0.
            placeable.r(x.toInt(), y.toInt())
        }
    }
}
