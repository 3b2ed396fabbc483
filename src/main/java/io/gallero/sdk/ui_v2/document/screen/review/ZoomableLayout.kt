/*
 * Turns pinch and drag gestures into pan and zoom of the content, applied through a shared
 * ZoomableState. A custom gesture loop reports per-event zoom and pan deltas. Each report is
 * applied to the state together with a position sample, and a cancelled gesture calls
 * flingFromTracker. The child's measured size and the current scale set the translation bounds. A
 * graphics layer reads scale and translation back. An optional double tap animates scale, then
 * translation, then calls the finish callback.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.layout
import androidx.compose.ui.util.fastAny
import androidx.compose.ui.util.fastForEach
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlin.math.abs

@Composable
fun ZoomableLayout(
    state: ZoomableState,
    modifier: Modifier = Modifier,
    zoomEnabled: Boolean = true,
    doubleTapScale: (() -> Float)? = null,
    doubleTapTransition: (() -> Offset)? = null,
    onBeforeDoubleTapScale: (() -> Unit)? = null,
    onFinishDoubleTapScale: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    BoxWithConstraints(modifier = modifier) {
        // The layout step below writes these sizes. Because they are state, a new measured size
        // restarts the bounds effect.
        var childWidth by remember { mutableIntStateOf(0) }
        var childHeight by remember { mutableIntStateOf(0) }
        // Recompute how far the scaled child may be moved inside the available space.
        LaunchedEffect(childHeight, childWidth, state.scale) {
            // The child is centred, so any overflow splits evenly between the two sides. Example:
            // a child 1000 wide at scale 2 in 1080 gives (2000 - 1080) / 2 = 460. A child that
            // fits gives a negative value, which is clamped to 0, so it cannot move.
            val widthLimit = ((childWidth * state.scale) - constraints.maxWidth).coerceAtLeast(0f) / 2f
            val heightLimit = ((childHeight * state.scale) - constraints.maxHeight).coerceAtLeast(0f) / 2f
            state.updateBounds(widthLimit, heightLimit)
        }
        val doubleTapModifier =
            if (doubleTapScale != null && zoomEnabled) Modifier.pointerInput("doubleTap") {
                detectTapGestures(onDoubleTap = {
                    scope.launch {
                        onBeforeDoubleTapScale?.invoke()
                        // The translation starts once the scale has finished: its bounds follow
                        // the scale, so before that a target beyond the old bounds stops at them.
                        // onFinishDoubleTapScale waits for both. A null transition finishes at
                        // once.
                        val scaling = async { state.animateScaleTo(doubleTapScale()) }
                        listOf(
                            async {
                                scaling.await()
                                doubleTapTransition?.let { transition ->
                                    state.animateTranslationTo(transition())
                                }
                            },
                            scaling,
                        ).awaitAll()
                        onFinishDoubleTapScale?.invoke()
                    }
                })
            } else Modifier
        val contentModifier =
            Modifier.pointerInput("dragAndZoom") {
                detectTransformations(onTransform = { changes, zoom, dragAmount ->
                    if (zoomEnabled) {
                        // Each event launches its own coroutine. Within it, pan is applied before
                        // zoom.
                        scope.launch {
                            state.drag(dragAmount)
                            state.zoomBy(zoom)
                            // Only the first pointer's position and time are recorded as a sample.
                            changes.firstOrNull()?.let { change ->
                                state.addPosition(
                                    change.uptimeMillis,
                                    change.position,
                                )
                            }
                        }
                    }
                }, onDragCancel = {
                    if (zoomEnabled) {
                        scope.launch {
                            // This runs only when detectZoom sees a consumed change, not when
                            // fingers lift normally.
                            state.flingFromTracker()
                        }
                    }
                })
            }.then(doubleTapModifier).layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                childHeight = placeable.height
                childWidth = placeable.width
                // The box takes the full maximum size and centres the child. Example: width 1080
                // and a child 800 wide give x = 140. A larger child gets a negative offset with
                // the overflow split evenly.
                layout(constraints.maxWidth, constraints.maxHeight) {
                    placeable.place(
                        (constraints.maxWidth - placeable.width) / 2,
                        (constraints.maxHeight - placeable.height) / 2,
                    )
                }
            }.graphicsLayer {
                // The default transform origin is the centre, which matches the symmetric bounds
                // computed above.
                scaleX = state.scale
                scaleY = state.scale
                translationY = state.translationY
                translationX = state.translationX
            }
        Box(modifier = contentModifier, content = content)
    }
}

private suspend fun PointerInputScope.detectTransformations(
    onTransform: (changes: List<PointerInputChange>, zoom: Float, dragAmount: Offset) -> Unit,
    onDragStart: (Offset) -> Unit = {},
    onDragCancel: () -> Unit = {},
) {
    // awaitEachGesture waits for all pointers to lift before starting the next run of detectZoom.
    awaitEachGesture {
        detectZoom(onTransform, onDragStart, onDragCancel)
    }
}

// Reports zoom and pan once the gesture has passed the touch slop; a consumed event cancels the gesture.
private suspend fun AwaitPointerEventScope.detectZoom(
    onTransform: (changes: List<PointerInputChange>, zoom: Float, dragAmount: Offset) -> Unit,
    onDragStart: (Offset) -> Unit = {},
    onDragCancel: () -> Unit = {},
) {
    var zoom = 1f
    var pan = Offset.Zero
    var pastTouchSlop = false
    val touchSlop = viewConfiguration.touchSlop

    // The gesture starts even if a child already consumed the down event.
    awaitFirstDown(requireUnconsumed = false)
    do {
        val event = awaitPointerEvent()
        // Any consumed change ends the gesture: onDragCancel fires once and the loop stops.
        val canceled = event.changes.fastAny { it.isConsumed }
        if (!canceled) {
            val zoomChange = event.calculateZoom()
            val panChange = event.calculatePan()

            if (!pastTouchSlop) {
                // Zoom and pan accumulate only until the slop is crossed. After that, only
                // per-event deltas are used.
                zoom *= zoomChange
                pan += panChange

                val centroidSize = event.calculateCentroidSize(useCurrent = false)
                // Zoom is turned into a distance so it can be compared with the slop. Example:
                // fingers 200 px from their centroid and zoom 1.05 give 0.05 × 200 = 10 px.
                val zoomMotion = abs(1 - zoom) * centroidSize
                val panMotion = pan.getDistance()

                if (zoomMotion > touchSlop || panMotion > touchSlop) {
                    onDragStart(pan)
                    pastTouchSlop = true
                }
            }

            if (pastTouchSlop) {
                // Events with no zoom and no pan are not reported.
                if (zoomChange != 1f || panChange != Offset.Zero) {
                    onTransform(event.changes, zoomChange, panChange)
                }
                // Only moved changes are consumed, so other handlers see the movement as taken.
                event.changes.fastForEach { if (it.positionChanged()) it.consume() }
            }
        } else {
            onDragCancel()
        }
    } while (!canceled && event.changes.fastAny { it.pressed })
}
