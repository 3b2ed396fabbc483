/*
 * Builds the camera view layout from the stored settings and callbacks when invoked as a view
 * factory with a context. The created layout is always published through shared state. In layout
 * editor mode a plain coloured layout is returned in its place, so the editor shows a preview
 * background instead of the camera.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.ui.camera.GalleroCameraXView

internal class GalleroCameraViewFactory(
    private val layoutEditorMode: Boolean,
    private val context: Context,
    private val onPinchToZoom: (Float) -> Unit,
    private val cameraOpened: MutableState<Boolean>,
    private val flashEnabled: Boolean?,
    private val zoomFactor: ZoomState,
    private val pinchToZoomEnabled: Boolean?,
    private val minFocusDistanceLock: Boolean?,
    private val onCameraOpened: (GalleroCameraXView) -> Unit,
    private val onPictureSnapped: (ByteArray, CaptureInfo) -> Unit,
    private val lifecycleOwner: LifecycleOwner,
    private val onViewCreated: (GalleroCameraXView) -> Unit,
    private val cameraViewProp: MutableState<FrameLayout?>,
    private val previewBackgroundColor: Color,
) : (Context) -> FrameLayout {

    override fun invoke(it: Context): FrameLayout {
        val cameraViewFrameLayout = createCameraView(
            layoutEditorMode,
            context,
            onPinchToZoom,
            cameraOpened,
            flashEnabled,
            zoomFactor,
            pinchToZoomEnabled,
            minFocusDistanceLock,
            onCameraOpened,
            onPictureSnapped,
            lifecycleOwner,
            onViewCreated
        )
        // Cleared first and then set, so the state ends up holding the layout created by this call
        // even after earlier calls.
        cameraViewProp.value = null
        cameraViewProp.value = cameraViewFrameLayout

        // The camera layout is still created in editor mode; only the returned view differs,
        // filled with previewBackgroundColor converted to an ARGB int.
        return if (layoutEditorMode) {
            FrameLayout(context).apply {
                setBackgroundColor(previewBackgroundColor.toArgb())
            }
        } else {
            cameraViewFrameLayout
        }
    }
}
