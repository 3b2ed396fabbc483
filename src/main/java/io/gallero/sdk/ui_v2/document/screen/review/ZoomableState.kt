/*
 * Keeps the pan offset and zoom level of a zoomable view in three Animatables, so gesture code can
 * snap, animate or fling them while the UI reads current values. updateBounds sets symmetric pan
 * limits, and isOutOfBoundsX/Y test a drag against them. Pointer samples fed through addPosition
 * drive flingFromTracker. zoomBy, snapScaleTo and animateScaleTo coerce scale into [minScale,
 * maxScale].
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.FloatRange
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Uses rememberSaveable with no inputs, so once a state has been saved, later changes to these
 * arguments are ignored and the restored values win.
 */
@Composable
internal fun rememberZoomableState(
    @FloatRange(from = 0.0) minScale: Float = 1f,
    @FloatRange(from = 0.0) maxScale: Float = Float.MAX_VALUE,
    @FloatRange(from = 0.0) initialTranslateX: Float = 0f,
    @FloatRange(from = 0.0) initialTranslateY: Float = 0f,
) = rememberSaveable(
    saver = ZoomableState.Saver
) {
    ZoomableState(
        minScale = minScale,
        maxScale = maxScale,
        translationX = initialTranslateX,
        translationY = initialTranslateY
    )
}

@Stable
class ZoomableState(
    @FloatRange(0.0) val minScale: Float = 1f,
    @FloatRange(0.0) val maxScale: Float = Float.MAX_VALUE,
    @FloatRange(0.0) translationX: Float = 0f,
    @FloatRange(0.0) translationY: Float = 0f,
    @FloatRange(0.0) scale: Float = minScale,
) {
    /**
     * Collects samples from addPosition; resetVelocityTracker clears it so earlier samples do not
     * feed into flingFromTracker's velocity.
     */
    private val velocityTracker = VelocityTracker()

    private val _translationY = Animatable(translationY)

    private val _translationX = Animatable(translationX)

    private val _scale = Animatable(scale)

    init {
        // Equal values are rejected too, so minScale 1 with maxScale 1 throws
        // IllegalArgumentException.
        require(minScale < maxScale) { "minScale must be < maxScale" }
    }

    @get:FloatRange(0.0)
    val translationY: Float
        get() = _translationY.value

    @get:FloatRange(0.0)
    val translationX: Float
        get() = _translationX.value

    @get:FloatRange(0.0)
    val scale: Float
        get() = _scale.value

    /**
     * True only strictly above minScale, so a scale clamped down to minScale counts as not zoomed.
     */
    val isZoomed: Boolean
        get() = scale > minScale

    fun addPosition(timeMillis: Long, position: Offset) {
        velocityTracker.addPosition(timeMillis, position)
    }

    fun resetVelocityTracker() {
        velocityTracker.resetTracking()
    }

    /**
     * Sets the pan limits to [-maxY, maxY] and [-maxX, maxX]; both maxima must be non-negative so
     * each lower bound stays at or below its upper bound.
     */
    suspend fun updateBounds(maxX: Float, maxY: Float) = coroutineScope {
        _translationY.updateBounds(-maxY, maxY)
        _translationX.updateBounds(-maxX, maxX)
    }

    /**
     * Multiplies the current scale and snaps through snapScaleTo, so with scale 2, factor 3 and
     * maxScale 4 the result is 4, not 6.
     */
    suspend fun zoomBy(zoomFactor: Float) {
        val newScale = scale * zoomFactor
        snapScaleTo(newScale)
    }

    /**
     * Returns false while no bounds are set, and true when both bounds are 0, since then there is
     * no room to pan. Otherwise it checks whether the drag would reach a bound: with bounds
     * -100..100, value 90 and delta.y 15, 105 >= 100 gives true.
     */
    fun isOutOfBoundsY(delta: Offset): Boolean = with(_translationY) {
        val lower = lowerBound ?: return false
        val upper = upperBound ?: return false
        when {
            lower == 0f && upper == 0f -> true
            value + delta.y <= lower -> true
            value + delta.y >= upper -> true
            else -> false
        }
    }

    fun isOutOfBoundsX(delta: Offset): Boolean = with(_translationX) {
        val lower = lowerBound ?: return false
        val upper = upperBound ?: return false
        when {
            lower == 0f && upper == 0f -> true
            value + delta.x <= lower -> true
            value + delta.x >= upper -> true
            else -> false
        }
    }

    suspend fun snapScaleTo(scale: Float) = coroutineScope {
        _scale.snapTo(targetValue = scale.coerceIn(minScale, maxScale))
    }

    /**
     * Animates toward the coerced target, so a target outside [minScale, maxScale] ends at the
     * nearest limit.
     */
    suspend fun animateScaleTo(
        scale: Float,
        animationSpec: AnimationSpec<Float> = spring(),
        initialVelocity: Float = 0f
    ) = coroutineScope {
        _scale.animateTo(
            targetValue = scale.coerceIn(minScale, maxScale),
            animationSpec = animationSpec,
            initialVelocity = initialVelocity,
        )
    }

    /**
     * Runs both axes in parallel with the same spec and starting velocity, and returns only after
     * both animations finish.
     */
    suspend fun animateTranslationTo(
        translation: Offset,
        animationSpec: AnimationSpec<Float> = spring(),
        initialVelocity: Float = 0f
    ) = coroutineScope {
        listOf(
            async {
                _translationX.animateTo(
                    targetValue = translation.x,
                    animationSpec = animationSpec,
                    initialVelocity = initialVelocity,
                )
            },
            async {
                _translationY.animateTo(
                    targetValue = translation.y,
                    animationSpec = animationSpec,
                    initialVelocity = initialVelocity,
                )
            }
        ).awaitAll()
    }

    /**
     * Shifts each axis by the drag distance at once; snapTo keeps the result within the bounds set
     * by updateBounds, and the scope waits for both launches.
     */
    suspend fun drag(dragDistance: Offset) = coroutineScope {
        launch {
            _translationY.snapTo(targetValue = _translationY.value + dragDistance.y)
        }
        launch {
            _translationX.snapTo(targetValue = _translationX.value + dragDistance.x)
        }
    }

    /**
     * Turns the samples gathered by addPosition into a velocity and starts a decay on both axes.
     */
    suspend fun flingFromTracker() {
        val velocity = velocityTracker.calculateVelocity()
        fling(Offset(velocity.x, velocity.y))
    }

    /**
     * Halves the velocity before decaying, so 2000 px/s on an axis starts a decay at 1000. Each
     * axis decays in its own coroutine and stops at its bound.
     */
    private suspend fun fling(velocity: Offset) = coroutineScope {
        launch {
            _translationY.animateDecay(
                initialVelocity = velocity.y / 2f,
                animationSpec = exponentialDecay()
            )
        }
        launch {
            _translationX.animateDecay(
                initialVelocity = velocity.x / 2f,
                animationSpec = exponentialDecay()
            )
        }
    }

    override fun toString(): String {
        return "ZoomableState(minScale=$minScale, maxScale=$maxScale, translateY=${translationY}translateX=${translationX}scale=$scale)"
    }

    companion object {
        /**
         * Saves values in the order translationX, translationY, scale, minScale, maxScale; restore
         * reads the same indices, so both lists must change together.
         */
        val Saver: Saver<ZoomableState, *> = listSaver<ZoomableState, Float>(
            save = {
                listOf(it.translationX, it.translationY, it.scale, it.minScale, it.maxScale)
            },
            restore = {
                ZoomableState(
                    minScale = it[3],
                    maxScale = it[4],
                    translationX = it[0],
                    translationY = it[1],
                    scale = it[2],
                )
            }
        )
    }
}
