/*
 * Records the node's window-space bounds under the previewRect key of the shared metadata map;
 * each invoke overwrites the previous entry.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

internal class PagePreviewRectLambda(
    private val localAnimationMetadata: MutableMap<String, Any>,
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        localAnimationMetadata["previewRect"] = coordinates.boundsInWindow()
    }
}
