/*
 * Camera-ready callback that holds everything the ready-time setup needs and forwards it, together
 * with the camera view it receives, to initUiOnCameraReady. The controller and overlay holders are
 * passed as MutableState containers rather than their values, so the setup sees and can change the
 * same state the rest of the screen reads.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui_v2.document.components.camera.ProgressPolygonAnimation
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentPolygonConfiguration

internal class CameraReadyCallback(
    private val previewMode: Boolean,
    private val viewModel: DocumentCameraViewModel,
    private val documentAutosnappingController: MutableState<DocumentAutoSnappingController?>,
    private val autoCapture: State<Boolean>,
    private val config: CameraScreenConfiguration,
    private val polygonOverlayExtension: MutableState<ProgressPolygonAnimation?>,
    private val density: Density,
    private val polygons: DocumentPolygonConfiguration,
    private val strokeCaptureColor: Color,
    private val fillCaptureColor: Color
) : (GalleroCameraXView) -> Unit {
    /**
     * Every call repeats the setup with the stored arguments and the camera passed in. The colors
     * are passed on unchanged.
     */
    override fun invoke(camera: GalleroCameraXView) {
        // Arguments are positional, so any change to initUiOnCameraReady's parameter order must be
        // mirrored here; the camera goes third.
        initUiOnCameraReady(
            previewMode,
            viewModel,
            camera,
            documentAutosnappingController,
            autoCapture,
            config,
            polygonOverlayExtension,
            density,
            polygons,
            strokeCaptureColor,
            fillCaptureColor
        )
    }
}
