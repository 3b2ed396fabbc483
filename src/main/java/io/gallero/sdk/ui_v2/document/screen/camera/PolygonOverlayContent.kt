/*
 * Composable lambda for the polygon overlay, driven by a Composer and a change bitmask. When the
 * mask and composer show nothing changed, it skips its group; otherwise it calls PolygonOverlay
 * with its stored settings, wrapped in trace events while tracing is on.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Density
import io.gallero.sdk.ui_v2.document.components.camera.PolygonOverlayExtension
import io.gallero.sdk.ui_v2.document.components.camera.ProgressPolygonAnimation
import io.gallero.sdk.ui_v2.document.configuration.DocumentPolygonConfiguration

internal class PolygonOverlayContent(
    private val polygons: DocumentPolygonConfiguration,
    private val viewModel: DocumentCameraViewModel,
    private val polygonOverlayExtension: MutableState<ProgressPolygonAnimation?>,
    private val previewOverlay: Any,
    private val density: Density
) : (Composer?, Int) -> Unit {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @Composable
    override fun invoke(composer: Composer?, changed: Int) {
        // (changed and 11) == 2 holds when bit 1 is set and bits 0 and 3 are clear, as with
        // changed = 2; the !! then requires a non-null composer.
        if ((changed and 11) == 2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1957154627,
                    changed,
                    -1,
                    "io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraScreenView.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DocumentCameraScreenView.kt:261)"
                )
            }
            // previewOverlay is stored untyped and cast on every run, so a value of another type
            // throws ClassCastException here.
            PolygonOverlay(
                polygons,
                viewModel,
                polygonOverlayExtension,
                previewOverlay as PolygonOverlayExtension,
                density,
                composer,
                448
            )
            // Ends the trace section only while tracing is active, mirroring the start check
            // above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
