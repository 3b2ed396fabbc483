/*
 * Tracks a drag-to-reorder gesture over a lazy grid and reports the move through
 * onPageOrderChanged when the drag ends. onDragStart records the pressed item, each onDrag
 * accumulates movement, animates the offset, updates the hovered target and may start an
 * auto-scroll step. endDrag or cancelDrag stops scrolling and clears the shared drag state. The
 * pointer's position is always startOffset plus dragOffset, compared against visible item bounds.
 */
package io.gallero.sdk.ui_v2.document.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReorderableGridState(val gridState: LazyGridState, val scope: CoroutineScope, val onPageOrderChanged: (from: Int, to: Int) -> Unit) {
    val viewportSize: MutableState<IntSize> = mutableStateOf(IntSize.Zero)
    val startOffset: MutableState<Offset> = mutableStateOf(Offset.Zero)
    val dragOffset: MutableState<Offset> = mutableStateOf(Offset.Zero)
    val animatedOffsetX: Animatable<Float, AnimationVector1D> = Animatable(0f)
    val animatedOffsetY: Animatable<Float, AnimationVector1D> = Animatable(0f)
    val draggedItem: MutableState<LazyGridItemInfo?> = mutableStateOf(null)
    val targetItem: MutableState<LazyGridItemInfo?> = mutableStateOf(null)
    /**
     * Guards against overlapping scrolls, so at most one scroll step launched here runs at a time.
     */
    private var autoScrollJob: Job? by mutableStateOf(null)

    // Scroll speed when the dragged position is near the top or bottom edge of the viewport, 0 otherwise
    private fun computeAutoScrollDelta(): Float {
        val dragged = draggedItem.value ?: return 0f
        // Example: a 400 px item gives threshold 300; with a 2000 px viewport, y=100 yields
        // -(300-100)/2 = -100, and y=1900 yields (1900-1700)/2 = 100, so speed grows toward the
        // edge and caps at threshold/2.
        val threshold = maxOf(dragged.size.height / 2f, 300f)
        val draggedPosition = dragOffset.value + startOffset.value

        return when {
            draggedPosition.y < threshold -> -minOf(threshold - draggedPosition.y, threshold) / 2
            draggedPosition.y > viewportSize.value.height - threshold -> minOf(draggedPosition.y - (viewportSize.value.height - threshold), threshold) / 2
            else -> 0f
        }
    }

    private fun findItemAt(state: LazyGridState, offset: Offset): LazyGridItemInfo? {
        // Both ranges are inclusive, so a point on a shared edge matches the first such visible
        // item.
        return state.layoutInfo.visibleItemsInfo.firstOrNull { item ->
            offset.x.toInt() in item.offset.x..(item.offset.x + item.size.width) &&
                    offset.y.toInt() in item.offset.y..(item.offset.y + item.size.height)
        }
    }

    private fun resetDrag() {
        dragOffset.value = Offset.Zero
        draggedItem.value = null
        targetItem.value = null
        // snapTo suspends, so the animation reset runs in a coroutine and may finish after this
        // method returns.
        scope.launch {
            animatedOffsetX.snapTo(0f)
            animatedOffsetY.snapTo(0f)
        }
    }

    fun onDrag(dragAmount: Offset) {
        dragOffset.value += dragAmount
        scope.launch { animatedOffsetX.animateTo(dragOffset.value.x) }
        scope.launch { animatedOffsetY.animateTo(dragOffset.value.y) }

        val hoveredItem = findItemAt(gridState, dragOffset.value + startOffset.value)
        // Over a gap between items the previous target is kept rather than cleared.
        if (hoveredItem != null) {
            targetItem.value = hoveredItem
        }

        // While a step is still running, further drag events only update position and target.
        if (autoScrollJob?.isActive == true) return

        val delta = computeAutoScrollDelta()
        if (delta != 0f) {
            // Each step scrolls by delta over 100 ms; continued drag events chain further steps
            // while the pointer stays near an edge.
            autoScrollJob = scope.launch {
                gridState.animateScrollBy(delta, tween(durationMillis = 100, easing = LinearEasing))
            }
        } else {
            autoScrollJob?.cancel()
        }
    }

    fun cancelDrag() {
        autoScrollJob?.cancel()
        autoScrollJob = null
        resetDrag()
    }

    fun endDrag() {
        // Indices are read before resetDrag clears both items; -1 stands in for a missing item.
        val draggedIdx = draggedItem.value?.index ?: -1
        val targetIdx = targetItem.value?.index ?: -1
        autoScrollJob?.cancel()
        autoScrollJob = null
        resetDrag()
        if (draggedIdx != targetIdx) {
            onPageOrderChanged(draggedIdx, targetIdx)
        }
    }

    fun onDragStart(offset: Offset) {
        startOffset.value = offset
        val pressedItem = findItemAt(gridState, offset)
        // A press on a gap leaves draggedItem unchanged, which is null after any reset.
        if (pressedItem != null) {
            draggedItem.value = pressedItem
        }
        if (draggedItem.value != null) {
            dragOffset.value = Offset.Zero
            scope.launch { animatedOffsetX.animateTo(0f) }
            scope.launch { animatedOffsetY.animateTo(0f) }
        }
    }
}
