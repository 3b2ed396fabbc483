/*
 * Attaches a given overlay view to a frame layout when invoked as a function. It sizes the overlay
 * to fill its parent, gives it the set id and returns the same view.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

internal class ArOverlayViewAttacher(
    private val overlay: View,
    private val cameraArOverlayViewId: Int,
    private val updatedView: FrameLayout,
) : () -> View {
    override fun invoke(): View {
        overlay.apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = cameraArOverlayViewId
        }
        // A view may have only one parent, so the overlay is first taken out of any other layout
        // that holds it.
        overlay.parent?.let {
            if (it != updatedView) {
                (it as ViewGroup).removeView(overlay)
            }
        }
        updatedView.addView(overlay)
        return overlay
    }
}
