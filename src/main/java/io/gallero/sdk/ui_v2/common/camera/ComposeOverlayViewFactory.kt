/*
 * Builds a full-size Compose view that draws the finder overlay, gives it the set id, adds it to
 * the frame layout and returns it. It is invoked as a function with no arguments. The finder
 * position is read from shared state that other code updates.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.IntRect

internal class ComposeOverlayViewFactory(
    private val context: Context,
    private val cameraOverlayViewId: Int,
    private val updatedView: FrameLayout,
    private val finderConfiguration: FinderViewAttributeHandler?,
    private val finderCoordinates: MutableState<IntRect>,
) : () -> View {
    override fun invoke(): View {
        val composeView = ComposeView(context).apply {
            setContent {
                // With no finder configuration the content stays empty. The coordinates are read
                // inside the content, so writes to that state recompose the overlay.
                finderConfiguration?.let { configuration ->
                    finderOverlay(configuration, finderCoordinates.value)
                }
            }
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = cameraOverlayViewId
        }
        updatedView.addView(composeView)
        return composeView
    }
}
