/*
 * Layout callback that stores the element's top-left position relative to the root in shared
 * state, overwriting it on each layout pass so readers see the latest offset.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.positionInRoot

internal class PreviewOverlayOffsetUpdater(private val previewOverlayOffset: MutableState<Offset?>) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        previewOverlayOffset.value = layoutCoordinates.positionInRoot()
    }
}
