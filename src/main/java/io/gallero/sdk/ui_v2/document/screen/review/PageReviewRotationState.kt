/*
 * Drives the quarter-turn rotation and matching zoom of one page on the review screen, and exposes
 * both as Compose State that the UI reads. Layout calls prepareImageRotationParams, which reads
 * the image bounds off the main thread and stores a fit zoom once. After that, each rotate call
 * cancels any running animation and starts a rotation and a zoom animator together from the
 * current values. reset snaps both values back to their defaults without animating.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.BitmapFactory
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import java.io.File

import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.persistence.fileio.FileIOProcessor

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PageReviewRotationState(
    val scope: CoroutineScope,
    val pageIndex: Int = 0,
    private val page: Page,
    private val fileIOProcessor: FileIOProcessor,
) {

    /**
     * Target angle, which grows by 90 on each rotate and is never wrapped, so it goes 0, 90, 180,
     * 270, 360 and so on.
     */
    private var rotationAngle: Float = 0f
    /**
     * Zero means the fit zoom has not been worked out yet; prepareImageRotationParams checks this
     * to measure only once.
     */
    private var fitScale: Float = 0f

    private val _rotation = mutableFloatStateOf(0f)
    /**
     * Holds the running set from its start until its end, so rotate and reset can cancel it.
     */
    private var animatorSet: AnimatorSet? = null

    private var cachedImageSize: IntSize? = null
    val rotation: State<Float> = _rotation
    private var zoomTarget: Float = 1f
    private val _zoom = mutableFloatStateOf(1f)
    val zoom: State<Float> = _zoom
    /**
     * Requests bounds only, and is reused for every decode; getImageSize reads outWidth and
     * outHeight from it after loading.
     */
    private val decodeOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }

    /** The container size last measured, kept for [calculateImageRotationParams] without a size. */
    private var containerSize: IntSize? = null

    suspend fun prepareImageRotationParams(layoutCoordinates: LayoutCoordinates) =
        prepareImageRotationParams(layoutCoordinates.size)

    /**
     * Measures again after the page may have changed (e.g. after cropping), with the container
     * size last seen; does nothing before the first layout.
     */
    suspend fun calculateImageRotationParams() {
        val size = containerSize ?: return
        cachedImageSize = null
        calculateImageRotationParams(size)
    }

    suspend fun prepareImageRotationParams(containerViewSize: IntSize) {
        containerSize = containerViewSize
        // Later layout passes only record the size and skip the image read.
        if (fitScale > 0f) {
            return
        }
        calculateImageRotationParams(containerViewSize)
    }

    // Zoom used on rotation, clamped between the container's two aspect ratios.
    private suspend fun calculateImageRotationParams(containerViewSize: IntSize) {
        val containerAspectRatio =
            containerViewSize.height.toFloat() / containerViewSize.width
        val containerHorizontalAspectRatio =
            containerViewSize.width.toFloat() / containerViewSize.height

        val isLandscape = containerViewSize.width > containerViewSize.height
        // Example: a 1000x2000 portrait container allows 0.5..2, and a 3000x4000 image gives
        // 3000/4000 = 0.75, which stays inside the range, so fitScale becomes 0.75.
        val rotatedImageAspectRatio = if (!isLandscape) {
            getImageHeight().toFloat() / getImageWidth()
        } else {
            getImageWidth().toFloat() / getImageHeight()
        }

        val safe = rotatedImageAspectRatio.coerceIn(
            min(containerAspectRatio, containerHorizontalAspectRatio)..
                max(containerAspectRatio, containerHorizontalAspectRatio)
        )

        fitScale = safe
    }


    private fun createRotationAnimator(): ValueAnimator {
        val rotationAnimator =
            ValueAnimator.ofFloat(_rotation.floatValue, rotationAngle).apply {
                duration = 275
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animator ->
                    onRotationUpdate(animator)
                }
            }
        return rotationAnimator
    }

    private fun onRotationUpdate(animator: ValueAnimator) {
        _rotation.floatValue = animator.animatedValue as Float
    }

    private fun createZoomAnimator(): ValueAnimator {
        val rotationAnimator = ValueAnimator.ofFloat(_zoom.floatValue, zoomTarget).apply {
            duration = 275
            // Anticipates when zooming in and decelerates when zooming out.
            interpolator =
                if (_zoom.floatValue < zoomTarget)
                    AnticipateInterpolator(0.15f)
                else DecelerateInterpolator(1.1f)
            addUpdateListener { animator ->
                onZoomUpdate(animator)
            }
        }
        return rotationAnimator
    }

    private fun onZoomUpdate(animator: ValueAnimator) {
        _zoom.floatValue = animator.animatedValue as Float
    }


    private fun createAnimatorSet(): AnimatorSet {
        val anim = AnimatorSet().apply {
            playTogether(
                createRotationAnimator(),
                createZoomAnimator()
            )
        }
        // The start and end callbacks keep animatorSet pointing only at the set that is running
        // now.
        anim.addListener(object : NoOpAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                animatorSet = null
            }

            override fun onAnimationStart(animation: Animator) {
                animatorSet = anim
            }
        })
        return anim
    }

    /**
     * Returns the decoded width, which calculateImageRotationParams divides by getImageWidth (the
     * decoded height) for a portrait container.
     */
    private suspend fun getImageHeight(): Int = getImageSize().width

    private suspend fun getImageSize(): IntSize {
        // The cache is cleared only by calculateImageRotationParams without a size, so a changed
        // image file is read again only through that call.
        if (cachedImageSize != null)
            return cachedImageSize!!

        withContext(Dispatchers.IO) {
            runCatching {
                fileIOProcessor.loadBitmap(File(page.imageUri.path!!), decodeOptions)
                cachedImageSize = IntSize(decodeOptions.outWidth, decodeOptions.outHeight)
            }.onFailure {
                // On any load failure the size becomes 1x1, so the aspect ratio becomes 1 and is
                // then clamped to the container's range.
                cachedImageSize = IntSize(1, 1)
            }
        }

        return cachedImageSize!!
    }

    private suspend fun getImageWidth(): Int = getImageSize().height

    suspend fun reset() {
        animatorSet?.run {
            // Cleared before cancel because cancelling still fires onAnimationEnd, which also
            // clears the field.
            animatorSet = null
            cancel()
        }
        rotationAngle = 0f
        zoomTarget = 1f
        _rotation.floatValue = 0f
        _zoom.floatValue = 1f
    }

    suspend fun rotate(index: Int = 0) {
        // Rotate events carry a page index, and only the instance for that page reacts.
        if (pageIndex != index) {
            return
        }

        animatorSet?.run {
            animatorSet = null
            cancel()
        }
        rotationAngle += 90f
        // Toggles the zoom, so one turn zooms to the fit scale and the next turn returns to 1.
        zoomTarget = if (zoomTarget == 1f) fitScale else 1f
        createAnimatorSet().start()
    }

    private abstract class NoOpAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
