/*
 * Serves as an onGloballyPositioned callback that converts the laid-out height from pixels to dp
 * using the given density.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

// Stores the measured height of the camera hint in dp.
internal class CameraHintSizeTracker(
    private val density: Density,
    private val cameraHintSize: MutableState<Dp>
) : (LayoutCoordinates) -> Unit {

    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        val size = with(density) {
            layoutCoordinates.size.height.toDp()
        }
        // Each layout pass replaces the stored value, so composables reading cameraHintSize
        // recompose with the newest height.
        cameraHintSize.value = size
    }
}
