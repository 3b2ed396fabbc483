/*
 * Produces the placement block for the hint content, which shifts the content down by
 * contentHeight only when the view finder is visible.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration

internal fun contentPlacement(
    configuration: BarcodeScannerScreenConfiguration,
    placeable: Placeable,
    density: Density,
    contentHeight: Dp
): Placeable.PlacementScope.() -> Unit =
    {
        if (!configuration.viewFinder.visible) {
            placeable.place(0, 0)
        } else {
            // contentHeight is converted to pixels with the given density and truncated to an Int,
            // so 10dp at density 2 gives an offset of 20px.
            placeable.placeRelative(0, with(density) { contentHeight.toPx() }.toInt())
        }
    }
