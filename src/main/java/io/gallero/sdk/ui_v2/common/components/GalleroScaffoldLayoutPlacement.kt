/*
 * Places the scaffold's measured pieces in a fixed order: body, top bar, FAB, sheet, then
 * snackbar. With equal z-index, later placements draw above earlier ones, so the snackbar ends up
 * over everything else. Null pieces are skipped. placeRelative mirrors x positions in
 * right-to-left layouts.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.layout.Placeable

/** Places the measured placeables at their offsets within the [Placeable.PlacementScope]. */
internal class GalleroScaffoldLayoutPlacement(
    private val bodyPlaceable: Placeable,
    private val bodyTopOffset: Int,
    private val topBarPlaceable: Placeable?,
    private val fabPlaceable: Placeable?,
    private val fabOffsetX: Int,
    private val fabOffsetY: Int,
    private val sheetPlaceable: Placeable?,
    private val sheetOffsetX: Int,
    private val sheetOffsetY: Int,
    private val snackbarPlaceable: Placeable,
    private val snackbarOffsetX: Int,
    private val snackbarOffsetY: Int,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            // The body starts at x 0, shifted down by bodyTopOffset.
            bodyPlaceable.placeRelative(0, bodyTopOffset)
            topBarPlaceable?.placeRelative(0, 0)
            fabPlaceable?.placeRelative(fabOffsetX, fabOffsetY)
            sheetPlaceable?.placeRelative(sheetOffsetX, sheetOffsetY)
            snackbarPlaceable.placeRelative(snackbarOffsetX, snackbarOffsetY)
        }
    }
}
