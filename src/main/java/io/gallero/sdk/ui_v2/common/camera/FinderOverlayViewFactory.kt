/*
 * Creates the finder overlay view from the stored settings when invoked, records it in shared
 * state, adds it to the frame layout and returns it. The coordinate state given here is passed on,
 * so the created view and other holders of that state share one finder rectangle.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntRect
import io.gallero.sdk.ui.camera.FinderOverlayView

internal class FinderOverlayViewFactory(
    private val context: Context,
    private val finderId: Int,
    private val finderCoordinates: MutableState<IntRect>,
    private val layoutEditorMode: Boolean,
    private val maxPreviewSize: Size,
    private val finderOverlayViewProp: MutableState<FinderOverlayView?>,
    private val updatedView: FrameLayout,
) : () -> FinderOverlayView {
    override fun invoke(): FinderOverlayView {
        val newFinderView = createFinderOverlay(
            context,
            finderId,
            finderCoordinates,
            layoutEditorMode,
            maxPreviewSize
        )
        // Stored before the view is attached, so readers of this state get the newest finder view.
        finderOverlayViewProp.value = newFinderView
        updatedView.addView(newFinderView)
        return newFinderView
    }
}
