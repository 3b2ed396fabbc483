/*
 * Serves as the update callback for a FrameLayout root and matches its child views to the current
 * settings by id on each call. It first asks for a layout pass. When finderConfiguration is set,
 * it looks up the finder overlay by finderId and passes the result, with a creator, to
 * orCreateView. Otherwise it removes any finder overlay still in the root. The camera overlay is
 * resolved the same way on every call. The AR overlay is resolved only when cameraArOverlayView is
 * supplied; otherwise a leftover view with that id is removed. Last, in layout editor mode, the
 * finder is sized to maxPreviewSize with FILL_IN.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.s_2

import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.ui.camera.FinderOverlayView

internal class CameraLayoutUpdate(
    private val finderConfiguration: FinderViewAttributeHandler?,
    private val finderId: Int,
    private val cameraOverlayViewId: Int,
    private val cameraArOverlayView: View?,
    private val cameraArOverlayViewId: Int,
    private val layoutEditorMode: Boolean,
    private val maxPreviewSize: IntSize,
    private val context: Context,
    private val finderCoordinates: MutableState<s_2>,
    private val finderOverlayViewProp: MutableState<FinderOverlayView?>
) : (FrameLayout) -> Unit {

    override operator fun invoke(updatedRoot: FrameLayout) {
        updatedRoot.requestLayout()
        val finderOverlayView = if (finderConfiguration != null) {
            updatedRoot.findViewById<FinderOverlayView?>(finderId)
                .orCreateView(
                    finderOverlayViewCreator(
                        context,
                        finderId,
                        finderCoordinates,
                        layoutEditorMode,
                        maxPreviewSize,
                        finderOverlayViewProp,
                        updatedRoot
                    )
                )
        } else {
            null
        }
        // This branch runs whenever no finder overlay resulted above, for example when
        // finderConfiguration is null. Clearing finderOverlayViewProp after removing the view
        // keeps the shared state from still holding a view that left the root.
        if (finderOverlayView == null) {
            updatedRoot.findViewById<FinderOverlayView?>(finderId)?.let { overlay ->
                updatedRoot.removeView(overlay)
                finderOverlayViewProp.value = null
            }
        }
        updatedRoot.findViewById<View?>(cameraOverlayViewId)
            .orCreateView(
                cameraOverlayViewBinder(
                    context,
                    cameraOverlayViewId,
                    updatedRoot,
                    finderConfiguration,
                    finderCoordinates
                )
            )
        cameraArOverlayView?.let {
            updatedRoot.findViewById<View?>(cameraArOverlayViewId).orCreateView(
                cameraArOverlayViewBinder(
                    it,
                    cameraArOverlayViewId,
                    updatedRoot
                )
            )
        } ?: updatedRoot.findViewById<View?>(cameraArOverlayViewId)?.let {
            // No AR overlay is in use, so drop a leftover one
            updatedRoot.removeView(it)
        }
        // This step runs after all overlays are resolved. Outside editor mode, this callback
        // applies no preview size to the finder.
        if (layoutEditorMode && finderOverlayView != null)
            finderOverlayView.applyPreviewSize(maxPreviewSize.width, maxPreviewSize.height, CameraPreviewMode.FILL_IN)
    }
}
