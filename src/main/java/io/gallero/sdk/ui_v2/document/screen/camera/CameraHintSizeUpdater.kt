package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.h_2
import androidx.compose.ui.unit.u_2

/**
 * Keeps cameraHintSize in step with the hint's measured size on each layout callback.
 */
internal class CameraHintSizeUpdater(
    private val density: Density,
    private val cameraHintSize: MutableState<h_2?>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // Stores the measured hint size, converted with the screen density
        cameraHintSize.value = h_2.h(density.b0(u_2.j(layoutCoordinates.b())))
    }
}
