/*
 * Implements both overlay interfaces but draws nothing; it only collects a preview flow and calls
 * back on each emission.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import io.gallero.sdk.ui_v2.document.screen.camera.SnapPreview
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MockLayoutAnimation(val preview: StateFlow<SnapPreview?>, val onPreviewEnded:() -> Unit): PolygonOverlayExtension,
    CaptureFeedbackOverlay {
    @Composable
    override fun Init() {
        super.Init()
        LaunchedEffect(Unit) {
            // Fires on every value, including the StateFlow's current value when collection starts
            // and null. Collection stops when this composable leaves composition.
            preview.onEach { onPreviewEnded() }.launchIn(this)
        }
    }

    @Composable
    override fun PreviewOverlay() {
    }
}
