/*
 * Layout callback that writes an element's measured pixel size into shared state as a DpSize,
 * replacing it on every layout pass.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.toSize

internal class CameraHintSizeUpdater(
    private val density: Density,
    private val cameraHintSize: MutableState<DpSize?>
) : (LayoutCoordinates) -> Unit {
    /**
     * At density 2.0, a 200×100 pixel layout is stored as 100×50 dp.
     */
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // Stores the measured hint size, converted with the screen density
        cameraHintSize.value = density.run { layoutCoordinates.size.toSize().toDpSize() }
    }
}
