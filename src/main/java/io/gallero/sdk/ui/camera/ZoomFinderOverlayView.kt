/*
 * Sizes a centered finder rectangle from a zoom level and pushes zoom changes to views that
 * implement ZoomDelegate. Setting zoomLevel clamps it and schedules updateLayout, which recomputes
 * and applies insets, notifies delegates, then rebuilds the finder rect and overlay. Delegates are
 * collected from the parent's children on attach and dropped on detach.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.graphics.Insets
import kotlin.math.max
import kotlin.math.roundToInt

public class ZoomFinderOverlayView(
    context: Context,
    attrs: AttributeSet?
) : FinderOverlayView(context, attrs) {

    public var zoomLocked : Boolean = false

    /**
     * A set, so adding the same delegate twice keeps one entry.
     */
    private val delegates = mutableSetOf<ZoomDelegate>()

    public var zoomLevel: Float = 1.0f
        set(newZoom) {
            // Out-of-range values are pinned, e.g. 0.5 becomes 1.0 and 250 becomes 100.
            val clampedZoom = newZoom.coerceIn(1.0f, MAX_ZOOM.toFloat())
            // The posted layout runs after this setter returns, so it reads the stored clamped
            // value.
            post { this.updateLayout() }
            field = clampedZoom
        }


    private fun dispatchZoom(newZoom: Float) = delegates.forEach { it.onZoomChanged(newZoom) }


    public fun addDelegate(delegate: ZoomDelegate) {
        delegates.add(delegate)
        // Pushes the current zoom right away so a newly added delegate starts in sync.
        delegate.onZoomChanged(zoomLevel)
    }

    public fun removeDelegate(delegate: ZoomDelegate) {
        delegates.remove(delegate)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as ViewGroup).run {
            // Scans every child of the parent, this view included, and registers those
            // implementing ZoomDelegate.
            for (idx in 0 until childCount) {
                val child = getChildAt(idx)
                if (child is ZoomDelegate) {
                    addDelegate(child)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing lets the next attach rebuild the set from the parent's children.
        delegates.clear()
    }

    override fun updateLayout() {
        // Insets are applied before recalculateFinderRect so the rect is built from the new
        // values.
        val insets = computeInsets()
        setFinderTopInset(insets.top)
        setFinderBottomInset(insets.bottom)
        setFinderLeftInset(insets.left)
        setFinderRightInset(insets.right)
        dispatchZoom(zoomLevel)
        recalculateFinderRect()
        recalculateOverlay()
        invalidate()
    }

    // Centers a finder of the preferred aspect ratio, scaled by the zoom level, inside the view.
    override fun computeInsets(): Insets {
        val (w,h) = computeFinderSize()
        val topMargin = (measuredHeight - h) / 2
        val leftMargin = (measuredWidth - w) / 2
        var leftInset  = 0
        var rightInset = 0
        var topInset = 0
        var bottomInset = 0
        val finderWidth = w - (finderPadding().left + finderPadding().right)
        val finderHeight = h - (finderPadding().top + finderPadding().bottom)

        val maxHeight = maxFinderHeight()
        // A non-positive max height or h falls back to MAX_ZOOM, so minSide never comes from a
        // zero or negative value.
        val minSide = minOf(if (maxHeight > 0) maxHeight else MAX_ZOOM, if (h > 0) h else MAX_ZOOM)
        val fixed = maxFinderWidth() / minSide

        // The first configured aspect ratio is used; with none, DEFAULT_ASPECT_RATIO applies.
        val preferredAspectRatio = finderAspectRatios()?.getOrNull(0)
            ?.run { width.toDouble() / height.toDouble() }
            ?: DEFAULT_ASPECT_RATIO

        // When fixed equals the ratio's integer part, every inset stays zero.
        if (fixed != preferredAspectRatio.toInt()) {

            // Height grows with zoom, e.g. minSide 200 at zoom 1.5 gives 300, and ratio 2.0 makes
            // width 600; if that exceeds w, width becomes finderWidth and height follows from the
            // ratio.
            var actualHeight = (minSide * zoomLevel).toInt()
            var actualWidth = (actualHeight * preferredAspectRatio).toInt()
            if (w < actualWidth) {
                actualHeight = (finderWidth / preferredAspectRatio).roundToInt()
                actualWidth = finderWidth
            }

            // Leftover finder space is split evenly between opposite sides, each also getting its
            // margin plus at least its minimum margin.
            val extraBottom = (finderHeight - actualHeight) / 2
            topInset = finderMargins().top + extraBottom  + max(minFinderMargins().top, topMargin)
            bottomInset = finderMargins().bottom + extraBottom + max(minFinderMargins().bottom, topMargin)

            val extraLeft = (finderWidth - actualWidth) / 2
            leftInset = finderMargins().left + extraLeft  + max(minFinderMargins().left, leftMargin)
            rightInset = finderMargins().right + extraLeft + max(minFinderMargins().right, leftMargin)

        }
        return Insets.of(
            leftInset,
            topInset,
            rightInset,
            bottomInset
        )
    }

    private companion object {
        const val MAX_ZOOM = 100

        const val DEFAULT_ASPECT_RATIO : Double = 6.0
    }


}
