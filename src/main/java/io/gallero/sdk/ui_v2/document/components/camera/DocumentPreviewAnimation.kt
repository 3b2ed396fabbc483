/*
 * Shows a captured document photo as an animated overlay: when the preview flow emits a bitmap,
 * its corners animate from the last detected quad to a centered rectangle while a tinted
 * background fades in. Init must run in composition first, because it starts collecting the flow
 * and fills sourceRect, jitter and overlayPadding, which the fit and the animation read.
 * updatePoints keeps the latest detected corners; animateTo turns them into animator start values;
 * the animators write each frame into initialPoints; and PreviewOverlay reads initialPoints
 * through reorderedQuad to warp the bitmap with drawBitmapMesh.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.NativePaint
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.withSave
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentAnimationMetadata
import io.gallero.sdk.ui_v2.document.screen.camera.SnapPreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class DocumentPreviewAnimation(
    val overlayColor: Color,
    val preview: SharedFlow<SnapPreview?>,
    val coroutineScope: CoroutineScope,
    val onPreviewEnded: () -> Unit,
) : PolygonOverlayExtension, CaptureFeedbackOverlay {
    /**
     * Compose state, so emitting null removes the mesh Canvas from PreviewOverlay and emitting a
     * bitmap adds it back.
     */
    private var previewBitmap = mutableStateOf<Bitmap?>(null)

    /**
     * Shared by the mesh draw and the alpha animators, so any alpha change applies to the next
     * bitmap draw.
     */
    val paint: NativePaint = Paint().apply {
        isAntiAlias = true
    }.asFrameworkPaint()

    /**
     * Live corner coordinates as x,y pairs clockwise from top left; the corner animators overwrite
     * these values during each animation.
     */
    private var initialPoints = defaultQuad()
    private var points: FloatArray = defaultQuad()
    private var currentPoints: FloatArray = defaultQuad()
    private var rectPoints: FloatArray = defaultQuad()

    /**
     * Scales overlayColor's own alpha in PreviewOverlay, from 0 (hidden) to 1 (full overlayColor).
     */
    private var overlayAlpha = mutableStateOf(0f)

    private var sourceRect = Rect(0f, 0f, 1f, 1f)
    private var containerRect = Rect(0f, 0f, 1f, 1f)
    private var targetRect = Rect(0f, 0f, 1f, 1f)

    private var jitter: Offset = Offset.Zero
    private var overlayPadding = 0f

    private fun createAlphaAnimator(vararg values: Float): ValueAnimator =
        ValueAnimator.ofFloat(*values).apply {
            addUpdateListener { animation ->
                onAlphaUpdate(animation)
            }
        }

    private fun onAlphaUpdate(animation: ValueAnimator) {
        // Maps an animated 0..1 fraction to the 0..255 paint range, for example 0.5 becomes 127
        // after truncation.
        paint.alpha = ((animation.animatedValue as Float) * 255).toInt()
    }

    private fun animateBackground(vararg values: Float) =
        ValueAnimator.ofFloat(*values).apply {
            addUpdateListener { animation ->
                overlayAlpha.value = animation.animatedValue as Float
            }
        }

    private suspend fun animateTo(rect: Rect) {
        setRectPoints(rect)
        // Starts from a copy of the detected corners shifted by the view offset, so later
        // updatePoints calls cannot move the start values during the animation.
        currentPoints = addJitter(points.copyOf(), jitter)
        // Restores full opacity in case an earlier alpha animation left the paint faded.
        paint.alpha = 255
        val duration = previewAnimationDuration
        buildAnimatorSet(duration,
            animateBackground(0f,.5f,1f),
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // AnimatorSet also calls onAnimationEnd after a cancel, so the callback runs
                // whether the animation finishes or is cancelled.
                override fun onAnimationEnd(animation: Animator) {
                    coroutineScope.launch {
                        onPreviewEnded.invoke()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })

            start()
        }
    }

    /**
     * Plays one animator per coordinate, eight for a quad, plus the extra animators together, all
     * sharing one interpolator and one duration. Every corner therefore reaches its rectPoints
     * target at the same moment as the background fade ends.
     */
    private fun buildAnimatorSet(duration: Long, vararg animators: ValueAnimator): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(
                currentPoints.asSequence().mapIndexed { index, value ->
                    ValueAnimator.ofFloat(value, rectPoints[index]).apply {
                        addUpdateListener { animation ->
                            initialPoints[index] = animation.animatedValue as Float
                        }
                    }
                }.toList() + animators,
            )

            interpolator = AccelerateDecelerateInterpolator()
            this.duration = duration
        }
    }

    /**
     * Shifts even indices (x) by jitter.x and odd indices (y) by jitter.y, for example [0,0,1,0,…]
     * with jitter (5,10) becomes [5,10,6,10,…].
     */
    private fun addJitter(
        values: FloatArray,
        jitter: Offset,
    ): FloatArray = values
        .mapIndexed { index, value ->
            value + if (index % 2 == 0) jitter.x else jitter.y
        }
        .toFloatArray()

    private suspend fun fitToBounds(
        previewWidth: Float,
        previewHeight: Float,
        availableWidth: Float,
        availableHeight: Float,
    ): Pair<Float, Float> {
        // If the preview is wider than the container, it fills the width; otherwise it fills the
        // height. For example, 2000x1000 (aspect 2) in 600x800 (aspect 0.75) gives 600x300, and
        // 1000x2000 (aspect 0.5) gives 400x800.
        val previewAspect = previewWidth / previewHeight
        val containerAspect = availableWidth / availableHeight

        return when {
            previewAspect > containerAspect -> {
                val width = availableWidth
                val height = availableWidth / previewAspect
                width to height
            }

            else -> {
                val height = availableHeight
                val width = availableHeight * previewAspect
                width to height
            }
        }
    }

    private fun defaultQuad(): FloatArray = floatArrayOf(
        0f,
        0f,
        1f,
        0f,
        1f,
        1f,
        0f,
        1f,
    )

    // Mesh vertex order for drawBitmapMesh: top row first, then bottom row left to right
    private fun reorderedQuad(): FloatArray = floatArrayOf(
        initialPoints[0],
        initialPoints[1],
        initialPoints[2],
        initialPoints[3],
        initialPoints[6],
        initialPoints[7],
        initialPoints[4],
        initialPoints[5],
    )

    private fun onPreviewReady(state: SnapPreview?) {
        // A null state or a null bitmap clears the drawn preview and starts no animation.
        val bitmap = state?.bitmap
        previewBitmap.value = bitmap

        if (bitmap != null) {
            coroutineScope.launch {
                val containerWidth = sourceRect.width
                val containerHeight = sourceRect.height
                // Padding is taken off both sides, for example 1080 - 2·72 = 936 when 24dp is
                // 72px.
                val usableWidth = containerWidth - overlayPadding * 2
                val usableHeight = containerHeight - overlayPadding * 2

                val (previewWidth, previewHeight) = fitToBounds(
                    bitmap.width.toFloat(),
                    bitmap.height.toFloat(),
                    usableWidth,
                    usableHeight,
                )

                // Skips the animation for zero, negative or NaN sizes; NaN fails every comparison,
                // so it is rejected as well.
                if (!(previewWidth > 0f && previewHeight > 0f && containerWidth > 0f && containerHeight > 0f)) return@launch

                // Centers the fitted preview. For example, a 3000x4000 bitmap in a 1080x1920
                // source with 936x1776 usable gives 936x1248, left 72, top 336, and the rect (72,
                // 336, 1008, 1584).
                val left = (containerWidth - previewWidth) / 2f
                val top = (containerHeight - previewHeight) / 2f
                val targetRect = Rect(
                    left,
                    top,
                    containerWidth - left,
                    containerHeight - top,
                )

                animateTo(targetRect)
            }
        }
    }

    private fun setRectPoints(rect: Rect) {
        // Clockwise corner order, matching points and initialPoints, so index i animates to the
        // same corner.
        rectPoints[0] = rect.left // Top Left X
        rectPoints[1] = rect.top  // Top Left Y
        rectPoints[2] = rect.right // Top Right X
        rectPoints[3] = rect.top   // Top Right Y
        rectPoints[4] = rect.right // Bottom Right X
        rectPoints[5] = rect.bottom // Bottom Right Y
        rectPoints[6] = rect.left  // Bottom Left X
        rectPoints[7] = rect.bottom // Bottom Left Y
    }

    @Composable
    private fun UpdateJinnyTargetRect() {
        val animationMetadata = LocalDocumentAnimationMetadata.current

        // Only a Rect stored under "previewRect" is supported; any other value type fails the cast
        // below.
        val docRect = animationMetadata["previewRect"]

        docRect?.let {
            val rect = docRect as Rect
            // Translate the preview rect into the source view's coordinates
            targetRect = rect.copy(
                top = rect.top - sourceRect.top,
                bottom = rect.bottom - sourceRect.top,
            )
        }
    }

    @Composable
    override fun PreviewOverlay() {
        val density = LocalDensity.current

        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .size(
                        with(density) { sourceRect.width.toDp() },
                        with(density) { sourceRect.height.toDp() },
                    )
                    .background(overlayColor.copy(alpha = overlayColor.alpha * overlayAlpha.value)),
            ) {
            }

            previewBitmap.value?.let { bitmap ->
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val mesh = reorderedQuad()
                    drawContext.canvas.withSave {
                        // One mesh cell (1x1) uses four vertices from offset 0, with no per-vertex
                        // colors.
                        drawContext.canvas.nativeCanvas.drawBitmapMesh(
                            bitmap,
                            1,
                            1,
                            mesh,
                            0,
                            null,
                            0,
                            paint,
                        )
                    }
                }
            }
        }
    }

    override fun updatePoints(points: FloatArray) {
        // Copies the array so that later changes the caller makes to its own array do not leak
        // into the next animation start.
        this.points = points.copyOf()
    }

    @Composable
    override fun Init() {
        val view = LocalView.current
        val density = LocalDensity.current

        // The constant key starts collection once while Init stays in composition, and it is
        // cancelled when Init leaves.
        LaunchedEffect("Frame Processing") {
            preview.onEach { state ->
                onPreviewReady(state)
            }.launchIn(this)
        }

        // Requires the view's parent and grandparent to be Views; otherwise the casts throw.
        val container = view.parent as View
        val (source, containerBounds, offset) = calculatePreviewRects(view.parent.parent as View, container)
        sourceRect = source
        containerRect = containerBounds
        jitter = offset

        // Converted with the current density, so the padding in pixels follows the screen density.
        overlayPadding = with(density) { 24.dp.toPx() }

        UpdateJinnyTargetRect()
    }
}
