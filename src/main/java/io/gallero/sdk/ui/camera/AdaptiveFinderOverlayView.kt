/*
 * Resizes a document finder overlay so it follows detected documents. Detection results arrive
 * through resultHandler, which passes each detected frame to applyDetectedFrame. That method
 * filters frames by status and by the view's state, picks the supported aspect ratio closest to
 * the document polygon, computes centered insets inside the preview area and posts them to
 * animateToInset. animateToInset runs one AnimatorSet of four inset animators. While that set
 * runs, applyDetectedFrame drops new frames, so only one resize animates at a time.
 */
package io.gallero.sdk.ui.camera

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet

import androidx.core.graphics.Insets

import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.util.PolygonHelper

import kotlin.math.abs
import kotlin.math.max

/**
 * Open for subclassing; it adapts only when the finder has no fixed width and height.
 */
open class AdaptiveFinderOverlayView constructor(
    context: Context,
    attrs: AttributeSet?
) : FinderOverlayView(context, attrs) {

    /**
     * Holds the last started animation; the initial empty set is not running, so the first
     * detected frame passes the isRunning gate in applyDetectedFrame.
     */
    private var currentAnimator: AnimatorSet = AnimatorSet()

    init {
        // LayoutTransition leaves CHANGING disabled by default, so enabling it lets layout changes
        // inside this view animate as well, not only children appearing or disappearing.
        layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
    }

    /**
     * Frame callback for the document scanner: only detected frames resize the finder, and scan
     * failures are ignored.
     */
    val resultHandler = DocumentScannerFrameHandler.ResultHandler { frameResult ->
        when (frameResult) {
            is FrameResult.DetectedResult -> {
                with(frameResult.frame) {
                    applyDetectedFrame(
                        detectionStatus,
                        frameWidth,
                        frameHeight,
                        frameOrientation,
                        polygon
                    )
                }
            }
            is FrameResult.ScanFailure -> { }
        }
        // The handler returns false for every frame result, detected or failed.
        false
    }

    /**
     * Adapts the finder to the supported aspect ratio closest to the detected polygon.
     * Does nothing when the finder has a fixed size.
     */
    fun applyDetectedFrame(
        detectionStatus: DocumentDetectionStatus,
        frameWidth: Int,
        frameHeight: Int,
        frameOrientation: Int,
        polygon: List<PointF>
    ) {
        // A positive finderWidth and finderHeight means the finder has a fixed size, so adaptive
        // sizing is skipped.
        if (finderWidth > 0 && finderHeight > 0) return
        val ratios = aspectRatios
        if (ratios.isNullOrEmpty()) return
        // Frames that arrive while the previous resize animates are dropped rather than queued.
        if (currentAnimator.isRunning) return
        if (polygon.isEmpty()) return
        // Only the OK statuses listed here resize the finder; any other status keeps the current
        // insets.
        if (detectionStatus == DocumentDetectionStatus.OK ||
            detectionStatus == DocumentDetectionStatus.OK_BUT_BAD_ANGLES ||
            detectionStatus == DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO ||
            detectionStatus == DocumentDetectionStatus.OK_BUT_TOO_SMALL ||
            detectionStatus == DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH ||
            detectionStatus == DocumentDetectionStatus.OK_BUT_OFF_CENTER
        ) {
            val (previewWidth, previewHeight) = previewSize()

            // Half the gap between the view and the preview on each axis: a view height of 2000
            // and a preview height of 1600 give a verticalDelta of 200.
            val verticalDelta = (measuredHeight - previewHeight) / 2
            val horizontalDelta = (measuredWidth - previewWidth) / 2
            val (horizontalInset, verticalInset) = clampToBounds(
                horizontalDelta,
                verticalDelta
            )
            // Space left for the finder once the clamped insets are taken off the preview.
            val availableWidth = previewWidth - horizontalInset
            val availableHeight = previewHeight - verticalInset

            val polygonAspectRatio = PolygonHelper
                .approximatePolygonAspectRatio(
                    polygon,
                    frameWidth,
                    frameHeight,
                    frameOrientation
                )
            // Picks the supported ratio whose width divided by height has the smallest absolute
            // difference from the polygon's estimated ratio.
            val bestDiffAR = ratios.minByOrNull { supportedAspectRatio ->
                val ar = supportedAspectRatio.run { width / height }
                abs((polygonAspectRatio - ar).toDouble())
            }
            val aspectRatio = bestDiffAR?.let {
                (it.width / it.height).toDouble()
            } ?: (availableWidth.toDouble() / availableHeight.toDouble())

            val (w, h) = fitAspectRatio(
                aspectRatio,
                availableHeight,
                availableWidth
            )
            // Centers the fitted finder by splitting the leftover height equally: an
            // availableHeight of 1000 and an h of 600 give an insetY of 200 above and below.
            val insetY = (availableHeight - h) / 2
            // Each edge adds padding, the centering inset and the larger of its margin and the
            // preview gap on that axis.
            val top = padding.top +
                insetY +
                max(margin.top, verticalDelta)
            val bottom = padding.bottom +
                insetY +
                max(margin.bottom, verticalDelta)
            val insetX = (availableWidth - w) / 2
            val left = padding.left +
                insetX +
                max(margin.left, horizontalDelta)
            val right = padding.right +
                insetX +
                max(margin.right, horizontalDelta)
            val insetRect = Insets.of(
                left,
                top,
                right,
                bottom
            )
            // post defers the animation to the view's UI-thread message queue, so the detection
            // callback never starts animators itself.
            post {
                animateToInset(insetRect)
            }
        }
    }

    /**
     * Animates all four insets together from their current values to the target over 200 ms; a
     * target equal to the current insets returns early and leaves any running animation alone.
     */
    fun animateToInset(
        inset: Insets
    ) {
        if (this.topInset == inset.top &&
            this.leftInset == inset.left &&
            this.bottomInset == inset.bottom &&
            this.rightInset == inset.right
        ) return

        val animatorTop = ValueAnimator.ofInt(
            this.topInset,
            inset.top
        ).apply {
            addUpdateListener(::onTopInsetAnimated)
        }
        val animatorLeft = ValueAnimator.ofInt(
            this.leftInset,
            inset.left
        ).apply {
            addUpdateListener(::onLeftInsetAnimated)
        }
        val animatorBottom = ValueAnimator.ofInt(
            this.bottomInset,
            inset.bottom
        ).apply {
            addUpdateListener(::onBottomInsetAnimated)
        }
        val animatorRight = ValueAnimator.ofInt(
            this.rightInset,
            inset.right
        ).apply {
            addUpdateListener(::onRightInsetAnimated)
        }
        // Stops the previous set before replacing it, so two sets never write the insets at the
        // same time.
        currentAnimator.apply {
            end()
            cancel()
        }
        currentAnimator = AnimatorSet().apply {
            playTogether(
                animatorTop,
                animatorLeft,
                animatorBottom,
                animatorRight
            )
            duration = 200L
            start()
        }
    }

    private fun onTopInsetAnimated(animator: ValueAnimator) {
        val topInset = animator.animatedValue as Int
        setTopInset(topInset)
    }

    private fun onLeftInsetAnimated(animator: ValueAnimator) {
        val leftInset = animator.animatedValue as Int
        setLeftInset(leftInset)
    }

    private fun onBottomInsetAnimated(animator: ValueAnimator) {
        val bottomInset = animator.animatedValue as Int
        setBottomInset(bottomInset)
    }

    /**
     * Only the right-edge listener refreshes the finder frame, redraws and updates the bounds; the
     * other three only store their value, since all four animators tick together.
     */
    private fun onRightInsetAnimated(animator: ValueAnimator) {
        val rightInset = animator.animatedValue as Int
        setRightInset(rightInset)
        updateFinderFrame()
        invalidate()
        updateFinderBounds()
    }
}
