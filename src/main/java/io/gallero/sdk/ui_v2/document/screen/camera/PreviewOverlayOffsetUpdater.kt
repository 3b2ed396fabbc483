package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import n0.g_2

/**
 * Each layout callback overwrites the stored offset, so it always follows the latest layout.
 */
internal class PreviewOverlayOffsetUpdater(private val previewOverlayOffset: MutableState<g_2?>) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        previewOverlayOffset.value = g_2.d(layoutCoordinates.V0(g_2.b.e()))
    }
}
