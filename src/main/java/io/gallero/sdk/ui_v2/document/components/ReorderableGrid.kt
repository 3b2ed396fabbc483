/*
 * Supports long-press drag reordering in a lazy vertical grid. The grid modifier feeds its
 * viewport size and drag gestures into a ReorderableGridState, which the factory function creates
 * once and remembers. Each cell wrapped in DraggableItem reads the state's dragged and target
 * items on every recomposition. The dragged cell is hidden, and the cells between it and the
 * target are drawn at their neighbour's slot, so the grid previews the new order while the finger
 * moves.
 */
package io.gallero.sdk.ui_v2.document.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import kotlinx.coroutines.CoroutineScope

const val AutoScrollThreshold: Float = 300f

@ExperimentalFoundationApi
@Composable
fun LazyGridItemScope.DraggableItem(
    dragDropState: ReorderableGridState,
    originalIndex: Int,
    modifier: Modifier = Modifier,
    content: @Composable (ColumnScope.(isDragging: Boolean, index: Int) -> Unit),
) {
    // When nothing is dragged, -1 stands in for the dragged index, which no real cell index
    // matches.
    val dragging = originalIndex == (dragDropState.draggedItem.value?.index ?: -1)
    val target = dragDropState.targetItem.value
    var newIndex = originalIndex

    var draggingModifier = modifier
    when {
        dragging -> draggingModifier = draggingModifier.graphicsLayer {
            // Don't show the element which we're dragging by finger.
            alpha = 0f
        }

        // Forward drag: cells after the dragged one, up to and including the target, slide back
        // one slot. For example, with dragged 2 and target 5, cells 3, 4 and 5 are drawn at slots
        // 2, 3 and 4.
        target != null && originalIndex <= target.index && originalIndex > (dragDropState.draggedItem.value?.index ?: -1) -> {
            draggingModifier = draggingModifier.graphicsLayer {
                // Items between the dragged item and the target move one slot back
                newIndex = originalIndex - 1

                val newItemOffset =
                    dragDropState.gridState.layoutInfo.visibleItemsInfo.find { it.index == newIndex }
                val oldItemOffset =
                    dragDropState.gridState.layoutInfo.visibleItemsInfo.find { it.index == originalIndex }

                // A neighbour slot that is not in visibleItemsInfo has no known offset, so the
                // cell is hidden rather than drawn at a wrong place.
                if (newItemOffset != null) {
                    // The translation is the neighbour's offset minus this cell's own offset. For
                    // example, own x 300 and neighbour x 0 give translationX -300. If this cell's
                    // own offset is missing, it is taken as 0.
                    translationX = -(((oldItemOffset?.offset?.x ?: 0) - newItemOffset.offset.x).toFloat())
                    translationY = -(((oldItemOffset?.offset?.y ?: 0) - newItemOffset.offset.y).toFloat())
                    alpha = 1f
                } else {
                    alpha = 0f
                }
            }
        }

        // Backward drag mirrors the case above. With dragged 5 and target 2, cells 2, 3 and 4 are
        // drawn at slots 3, 4 and 5.
        target != null && originalIndex >= target.index && originalIndex < (dragDropState.draggedItem.value?.index ?: -1) -> {
            draggingModifier = draggingModifier.graphicsLayer {
                // Items between the target and the dragged item move one slot forward
                newIndex = originalIndex + 1

                val newItemOffset =
                    dragDropState.gridState.layoutInfo.visibleItemsInfo.find { it.index == newIndex }
                val oldItemOffset =
                    dragDropState.gridState.layoutInfo.visibleItemsInfo.find { it.index == originalIndex }

                if (newItemOffset != null) {
                    translationX = -(((oldItemOffset?.offset?.x ?: 0) - newItemOffset.offset.x).toFloat())
                    translationY = -(((oldItemOffset?.offset?.y ?: 0) - newItemOffset.offset.y).toFloat())
                    alpha = 1f
                } else {
                    alpha = 0f
                }
            }
        }
    }
    Column(draggingModifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        content(dragging, newIndex)
    }
}

@Composable
fun rememberLazyVerticalGridReorderableState(
    state: LazyGridState = rememberSaveable(saver = LazyGridState.Saver) { LazyGridState() },
    onPageOrderChanged: (Int, Int) -> Unit = { _, _ -> },
    scope: CoroutineScope = rememberCoroutineScope(),
): ReorderableGridState {
    // remember has no keys, so the first state, callback and scope are kept. Arguments passed on
    // later recompositions are ignored.
    return remember {
        ReorderableGridState(
            gridState = state,
            scope = scope,
            onPageOrderChanged = onPageOrderChanged,
        )
    }
}

@Composable
fun Modifier.reorderableVerticalGrid(
    key: Any?,
    reorderingState: ReorderableGridState,
): Modifier = this
    .onGloballyPositioned { layoutCoordinates ->
        reorderingState.viewportSize.value = layoutCoordinates.size
    }
    .pointerInput(key) {
        // A drag begins only after a long press. The pointerInput block restarts when key changes,
        // which drops any gesture in progress.
        detectDragGesturesAfterLongPress(
            onDragStart = {
                reorderingState.onDragStart(it)
            },
            onDragEnd = {
                reorderingState.endDrag()
            },
            onDragCancel = {
                reorderingState.cancelDrag()
            },
            onDrag = { _, dragAmount ->
                reorderingState.onDrag(dragAmount)
            }
        )
    }
