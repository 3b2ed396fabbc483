/*
 * Builds a custom layout measure block that measures the hint once with the incoming constraints,
 * records its height in hintHeight and places it through contentPlacement.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration

/**
 * Writing hintHeight during measurement lets other composables read the hint's height in Dp; that
 * conversion uses the MeasureScope's density, while placement uses the density passed in.
 */
internal fun hintHeightMeasure(
    hintHeight: MutableState<Dp>,
    configuration: BarcodeScannerScreenConfiguration,
    density: Density,
    contentHeight: Dp
): MeasureScope.(measurable: Measurable, constraints: Constraints) -> MeasureResult =
    { measurable, constraints ->
        val placeable = measurable.measure(constraints)

        hintHeight.value = placeable.height.toDp()

        layout(
            placeable.width,
            placeable.height,
            placementBlock = contentPlacement(
                configuration, placeable, density, contentHeight
            )
        )
    }
