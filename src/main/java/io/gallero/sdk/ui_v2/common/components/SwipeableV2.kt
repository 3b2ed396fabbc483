@file:OptIn(ExperimentalMaterialApi::class)

package io.gallero.sdk.ui_v2.common.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.OnRemeasuredModifier
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.InspectorValueInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * State of a component that can be dragged between anchors (the bottom sheet of GalleroScaffold):
 * the anchors' offsets by value ([anchors], set by [Modifier.swipeAnchors]), the current [offset],
 * and the value it rests at ([currentValue]). A drag ends by settling at the anchor that the
 * release velocity or position points to.
 */
@Stable
class SwipeableV2State<T>(
    initialValue: T,
    val animationSpec: AnimationSpec<Float> = SwipeableV2Defaults.AnimationSpec,
    val confirmValueChange: (newValue: T) -> Boolean = { true },
    val positionalThreshold: Density.(totalDistance: Float) -> Float = SwipeableV2Defaults.PositionalThreshold,
    val velocityThreshold: Dp = SwipeableV2Defaults.VelocityThreshold,
) {
    /** The value the component rests at (or last rested at, while it moves). */
    var currentValue: T by mutableStateOf(initialValue)
        private set

    /** The anchors' offsets by value; empty until the component has been measured. */
    var anchors: Map<T, Float> by mutableStateOf(emptyMap())
        private set

    /** Set by [Modifier.swipeAnchors] from the layout, for the thresholds given in dp. */
    var density: Density? = null

    private var offsetState by mutableFloatStateOf(Float.NaN)

    private var animationTarget: T? by mutableStateOf(null)

    /** Whether the offset is animating to an anchor. */
    val isAnimationRunning: Boolean get() = animationTarget != null

    /** The offset of the component; the offset of [currentValue] until it has been dragged. */
    val offset: Float get() = offsetState.takeUnless { it.isNaN() } ?: anchors[currentValue] ?: 0f

    /** The offset, which must be known (the component has been measured). */
    fun requireOffset(): Float {
        check(!offsetState.isNaN() || anchors.containsKey(currentValue)) {
            "The offset was read before the anchors were set. Read it only after the first layout pass."
        }
        return offset
    }

    val minOffset: Float by derivedStateOf { anchors.values.minOrNull() ?: Float.NaN }

    val maxOffset: Float by derivedStateOf { anchors.values.maxOrNull() ?: Float.NaN }

    /** The value the component is moving to: the animation's target, else the closest anchor. */
    val targetValue: T by derivedStateOf {
        animationTarget ?: if (anchors.isEmpty()) currentValue else closestAnchor(offset)
    }

    /** The drag state that the draggable modifier moves the offset through. */
    val draggableState: DraggableState = DraggableState { delta -> performDrag(delta) }

    /**
     * Sets new anchors; true when they differ from the old ones. Before the first offset is known,
     * the offset starts at the anchor of [currentValue].
     */
    fun updateAnchors(newAnchors: Map<T, Float>): Boolean {
        val changed = anchors != newAnchors
        anchors = newAnchors
        if (offsetState.isNaN()) {
            newAnchors[currentValue]?.let { offsetState = it }
        }
        return changed
    }

    /**
     * Moves the offset by [delta], kept between the outermost anchors; returns the part of the
     * delta that was used.
     */
    fun performDrag(delta: Float): Float {
        if (anchors.isEmpty()) return 0f
        val current = offset
        val target = (current + delta).coerceIn(minOffset, maxOffset)
        offsetState = target
        return target - current
    }

    /** Flings with [velocity]: the component settles at the anchor the fling points to. */
    suspend fun performFling(velocity: Float) {
        settle(velocity)
    }

    /**
     * Ends a drag: moves to the anchor in the direction of a fast release ([velocity] beyond the
     * velocity threshold), else to the anchor past the positional threshold, else back.
     */
    suspend fun settle(velocity: Float) {
        if (anchors.isEmpty()) return
        val previous = currentValue
        val target = settleTarget(offset, previous, velocity)
        if (confirmValueChange(target)) {
            animateTo(target, velocity)
        } else {
            animateTo(previous, velocity)
        }
    }

    /** Animates the offset to the anchor of [targetValue]. */
    suspend fun animateTo(targetValue: T, velocity: Float = 0f) {
        val targetOffset = anchors[targetValue]
        if (targetOffset == null) {
            currentValue = targetValue
            return
        }
        animationTarget = targetValue
        try {
            val animatable = Animatable(offset)
            animatable.animateTo(targetOffset, animationSpec, velocity) {
                offsetState = value
            }
            currentValue = targetValue
        } finally {
            animationTarget = null
        }
    }

    /** Moves the offset to the anchor of [targetValue] at once. */
    suspend fun snapTo(targetValue: T) {
        anchors[targetValue]?.let { offsetState = it }
        currentValue = targetValue
    }

    private fun settleTarget(offset: Float, current: T, velocity: Float): T {
        val currentAnchor = anchors[current] ?: return closestAnchor(offset)
        val velocityThresholdPx = density?.run { velocityThreshold.toPx() } ?: 0f
        return if (currentAnchor <= offset) {
            // Moving down (towards larger offsets).
            if (velocity >= velocityThresholdPx) {
                closestAnchor(offset, searchUpwards = true)
            } else {
                val upper = closestAnchor(offset, searchUpwards = true)
                val distance = abs(anchors.getValue(upper) - currentAnchor)
                val threshold = density?.run { positionalThreshold(distance) } ?: (distance / 2)
                if (offset - currentAnchor > threshold) upper else current
            }
        } else {
            // Moving up (towards smaller offsets).
            if (velocity <= -velocityThresholdPx) {
                closestAnchor(offset, searchUpwards = false)
            } else {
                val lower = closestAnchor(offset, searchUpwards = false)
                val distance = abs(currentAnchor - anchors.getValue(lower))
                val threshold = density?.run { positionalThreshold(distance) } ?: (distance / 2)
                if (currentAnchor - offset > threshold) lower else current
            }
        }
    }

    private fun closestAnchor(offset: Float): T = anchors.minBy { abs(it.value - offset) }.key

    /** The nearest anchor at or beyond [offset] in the given direction, else the nearest one. */
    private fun closestAnchor(offset: Float, searchUpwards: Boolean): T {
        val candidates = anchors.filter { if (searchUpwards) it.value >= offset else it.value <= offset }
        return (candidates.ifEmpty { anchors }).minBy { abs(it.value - offset) }.key
    }

    companion object {
        /** Saves the current value; the anchors come back with the next layout. */
        fun <T : Any> Saver(
            animationSpec: AnimationSpec<Float>,
            confirmValueChange: (T) -> Boolean,
            positionalThreshold: Density.(distance: Float) -> Float,
            velocityThreshold: Dp,
        ) = Saver<SwipeableV2State<T>, T>(
            save = { it.currentValue },
            restore = {
                SwipeableV2State(
                    initialValue = it,
                    animationSpec = animationSpec,
                    confirmValueChange = confirmValueChange,
                    positionalThreshold = positionalThreshold,
                    velocityThreshold = velocityThreshold,
                )
            },
        )
    }
}

/**
 * Told when the anchors of a [SwipeableV2State] changed, with the value the state was at and the
 * old and new anchors, so that it can move to a new position.
 */
fun interface SwipeableV2AnchorChangeHandler<T> {
    fun onChange(previousTargetValue: T, previousAnchors: Map<T, Float>, newAnchors: Map<T, Float>)
}

/** Defaults of [SwipeableV2State]. */
object SwipeableV2Defaults {
    val AnimationSpec: AnimationSpec<Float> = SpringSpec()

    /** A release faster than this moves on to the next anchor. */
    val VelocityThreshold: Dp = 125.dp

    /** A release past this distance from the start anchor moves on to the next anchor. */
    val PositionalThreshold: Density.(totalDistance: Float) -> Float = { 56.dp.toPx() }
}

/**
 * Reports the layout's density before each measure and its size after each measure, so that
 * [Modifier.swipeAnchors] can compute the anchors.
 */
internal class SwipeAnchorsModifier(
    private val onDensityChanged: (density: Density) -> Unit,
    private val onSizeChanged: (layoutSize: IntSize) -> Unit,
    inspectorInfo: InspectorInfo.() -> Unit,
) : LayoutModifier, OnRemeasuredModifier, InspectorValueInfo(inspectorInfo) {

    private var lastDensity: Float = -1f
    private var lastFontScale: Float = -1f

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        if (density != lastDensity || fontScale != lastFontScale) {
            onDensityChanged(Density(density, fontScale))
            lastDensity = density
            lastFontScale = fontScale
        }
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    }

    override fun onRemeasured(size: IntSize) {
        onSizeChanged(size)
    }
}
