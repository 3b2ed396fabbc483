/*
 * Builds a Compose scaffold that places a top bar, a body, a draggable bottom sheet (or a
 * right-hand panel in horizontal mode), a floating action bar and a snackbar host. GalleroScaffold
 * wraps the sheet content in BottomSheet. There, swipeAnchors computes the Collapsed and Expanded
 * offsets from the measured size, and swipeableV2 drags and settles the sheet's SwipeableV2State.
 * GalleroScaffoldLayout reads that state's offset while measuring, so it can place the sheet and
 * move the FAB and snackbar with it. When a resize changes the anchors,
 * createAnchorChangeHandler's handler moves the sheet to the matching anchor. The nested scroll
 * connection lets scrolling inside the sheet drag and fling the sheet first.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FabPosition
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Surface
import androidx.compose.material.SwipeableDefaults
import androidx.compose.material.contentColorFor
import androidx.compose.material.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Gap used twice: as the default FAB distance above the sheet, and as the right inset of a FAB
 * that is not centred.
 */
val defaultPadding: Dp = 16.dp
private val topBarHeight: Dp = 56.dp
/**
 * Default for floatingActionBarScrollTop. Because it is negative, layoutHeight minus it lies below
 * the layout, so the vertical FAB clamp in GalleroScaffoldLayout always ends at its bottom limit
 * and the FAB stays pinned there.
 */
private val hiddenOffset: Dp = (-1).dp

/**
 * Drives the sheet state through draggable. startDragImmediately is true while an animation runs,
 * so a touch catches a moving sheet at once. On release, settle runs with the fling velocity to
 * choose the anchor to animate to.
 */
@ExperimentalMaterialApi
fun <T> Modifier.swipeableV2(
    state: SwipeableV2State<T>,
    orientation: Orientation,
    enabled: Boolean = true,
    reverseDirection: Boolean = false,
    interactionSource: MutableInteractionSource? = null
) = draggable(
    state = state.draggableState,
    orientation = orientation,
    enabled = enabled,
    interactionSource = interactionSource,
    reverseDirection = reverseDirection,
    startDragImmediately = state.isAnimationRunning,
    onDragStopped = { velocity -> launch { state.settle(velocity) } }
)

/**
 * Sheet surface that can be dragged between the Collapsed and Expanded anchors. The caller's
 * anchors lambda turns each value and the sheet's measured size into an offset. swipeAnchors
 * recomputes those offsets whenever the size changes.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BottomSheet(
    state: BottomSheetState,
    sheetGesturesEnabled: Boolean,
    anchors: (state: BottomSheetValue, sheetSize: IntSize) -> Float,
    sheetShape: Shape,
    sheetElevation: Dp,
    sheetBackgroundColor: Color,
    sheetContentColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    val scope = rememberCoroutineScope()
    // Keyed on state and scope so the handler is rebuilt only when either changes. Both of its
    // callbacks launch in the composition's scope, because animateTo and snapTo are suspending.
    val anchorChangeHandler = remember(state, scope) {
        createAnchorChangeHandler(
            state,
            animateTo = { target -> scope.launch { state.animateTo(target) } },
            snapTo = { target -> scope.launch { state.snapTo(target) } }
        )
    }

    Surface(
        modifier
            .swipeableV2(
                state = state.swipeableState,
                orientation = Orientation.Vertical,
                enabled = sheetGesturesEnabled
            )
            .swipeAnchors(
                state = state.swipeableState,
                possibleValues = setOf(BottomSheetValue.Collapsed, BottomSheetValue.Expanded),
                anchorChangeHandler = anchorChangeHandler,
                calculateAnchor = anchors
            )
            .semantics {
                // Accessibility actions are offered only when both anchors exist. An expanded
                // sheet exposes collapse, and any other state exposes expand. Each action launches
                // the move and reports true at once, without waiting for it to finish.
                if (state.swipeableState.anchors.size > 1) {
                    if (state.isExpanded) {
                        collapse {
                            scope.launch { state.collapse() }
                            true
                        }
                    } else {
                        expand {
                            scope.launch { state.expand() }
                            true
                        }
                    }
                }
            },
        shape = sheetShape,
        elevation = sheetElevation,
        color = sheetBackgroundColor,
        contentColor = sheetContentColor
    ) {
        Column(content = content)
    }
}

/**
 * Called after anchors change. It keeps the sheet on the same logical value. When that value's
 * offset moved, it follows: it animates if an animation was already running, otherwise it snaps,
 * so a running animation is redirected rather than cut off.
 */
@OptIn(ExperimentalMaterialApi::class)
private fun createAnchorChangeHandler(
    state: BottomSheetState,
    animateTo: (BottomSheetValue) -> Unit,
    snapTo: (BottomSheetValue) -> Unit
) = SwipeableV2AnchorChangeHandler<BottomSheetValue> { previousTarget, previousAnchors, newAnchors ->
    val previousTargetOffset = previousAnchors[previousTarget]
    // Collapsed is always kept. Expanded falls back to Collapsed when the new anchors no longer
    // contain Expanded.
    val newTarget = when (previousTarget) {
        BottomSheetValue.Collapsed -> BottomSheetValue.Collapsed
        BottomSheetValue.Expanded -> if (newAnchors.containsKey(BottomSheetValue.Expanded)
        ) {
            BottomSheetValue.Expanded
        } else {
            BottomSheetValue.Collapsed
        }
    }
    // getValue throws if the chosen target is absent, so any anchor set that reaches this handler
    // must contain Collapsed.
    val newTargetOffset = newAnchors.getValue(newTarget)
    // If the offset is unchanged, the sheet already sits correctly and nothing is launched.
    if (newTargetOffset != previousTargetOffset) {
        if (state.isAnimationRunning) {
            animateTo(newTarget)
        } else {
            snapTo(newTarget)
        }
    }
}

@Deprecated(
    message = "This constructor is deprecated. confirmStateChange has been renamed to confirmValueChange.",
    replaceWith = ReplaceWith("BottomSheetScaffoldState(initialValue, animationSpec, confirmStateChange)")
)
/**
 * Kept for callers of the old parameter name; it forwards confirmStateChange as
 * confirmValueChange.
 */
@ExperimentalMaterialApi
fun BottomSheetState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmStateChange: (BottomSheetValue) -> Boolean
): BottomSheetState {
    return BottomSheetState(initialValue, animationSpec, confirmValueChange = confirmStateChange)
}

/**
 * Nested scroll bridge for scrollable content inside the sheet. Offsets and velocities are reduced
 * to one axis by orientation, and only touch drags (NestedScrollSource.Drag) move the sheet in the
 * scroll phases.
 */
fun ConsumeSwipeWithinBottomSheetBoundsNestedScrollConnection(
    state: SwipeableV2State<*>,
    orientation: Orientation
): NestedScrollConnection {
    return object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val delta = available.toFloat()
            // A negative delta moves toward smaller offsets, that is, toward Expanded for a
            // vertical sheet. The sheet takes it before the child, so an upward drag opens the
            // sheet before the inner list scrolls. performDrag returns only the part the sheet
            // used.
            return if (delta < 0 && source == NestedScrollSource.Drag) {
                state.performDrag(delta).toOffset()
            } else {
                Offset.Zero
            }
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ): Offset {
            // Whatever the child left unused goes to the sheet in either direction. For example,
            // once an inner list reaches its top, a further downward drag pulls the sheet toward
            // Collapsed.
            return if (source == NestedScrollSource.Drag) {
                state.performDrag(available.toFloat()).toOffset()
            } else {
                Offset.Zero
            }
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            val toFling = available.toFloat()
            val currentOffset = state.offset
            // An upward fling is claimed only while the sheet is above its smallest anchor,
            // meaning it is not yet fully expanded. The sheet settles with that velocity and the
            // whole velocity is reported as consumed, so the child gets no fling.
            return if (toFling < 0 && currentOffset > state.minOffset) {
                state.settle(toFling)
                available
            } else {
                Velocity.Zero
            }
        }

        /**
         * Every remaining fling settles the sheet, even at zero velocity, so a drag that stopped
         * between anchors still snaps to one. All velocity is reported as consumed.
         */
        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            state.settle(available.toFloat())
            return available
        }

        /**
         * Puts a one-axis value back on the axis given by orientation and zeroes the other axis.
         */
        private fun Float.toOffset(): Offset = Offset(
            x = if (orientation == Orientation.Horizontal) this else 0f,
            y = if (orientation == Orientation.Vertical) this else 0f
        )

        @JvmName("offsetToFloat")
        private fun Offset.toFloat(): Float = if (orientation == Orientation.Horizontal) x else y

        @JvmName("velocityToFloat")
        private fun Velocity.toFloat() = if (orientation == Orientation.Horizontal) x else y
    }
}

@ExperimentalMaterialApi
@Composable
fun GalleroScaffold(
    modifier: Modifier = Modifier,
    scaffoldState: GalleroScaffoldState = rememberBottomSheetScaffoldState(),
    topBar: (@Composable () -> Unit)? = null,
    overlayContentWithTopBar: Boolean = false,
    snackbarHost: @Composable (SnackbarHostState) -> Unit = { SnackbarHost(it) },
    floatingActionBar: (@Composable () -> Unit)? = null,
    floatingActionBarPosition: FabPosition = FabPosition.End,
    floatingActionBarSheetPadding: Dp = defaultPadding,
    floatingActionBarScrollTop: Dp = hiddenOffset,
    floatingActionBarScrollBottom: Dp = 0.dp,
    horizontalMode: Boolean = false,
    sheetGesturesEnabled: Boolean = true,
    sheetShape: CornerBasedShape = MaterialTheme.shapes.large,
    sheetElevation: Dp = GalleroScaffoldDefaults.SheetElevation,
    sheetBackgroundColor: Color = MaterialTheme.colors.surface,
    sheetContentColor: Color = contentColorFor(sheetBackgroundColor),
    sheetPickHeight: Dp = GalleroScaffoldDefaults.SheetPickHeight,
    backgroundColor: Color = MaterialTheme.colors.background,
    contentColor: Color = contentColorFor(backgroundColor),
    sheetContent: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit
) {
    // Pixel values from the current density, used by the anchor lambda and the sheet offset below.
    val pickHeightPx = with(LocalDensity.current) { sheetPickHeight.toPx() }
    val systemBarPadding = GalleroSystemBarHeight()
    // Top padding from GalleroSystemBarHeight, in pixels, added to the swipeable offset when
    // placing the sheet. Anchors are therefore measured from below that inset.
    val statusBarHeight = with(LocalDensity.current) { systemBarPadding.calculateTopPadding().toPx() }

    val child = @Composable {
        val bottomSheet: (@Composable (IntSize) -> Unit)? = if (sheetContent != null) {
            @Composable { layoutSize: IntSize ->
                BottomSheet(
                    state = scaffoldState.bottomSheetState,
                    sheetGesturesEnabled = sheetGesturesEnabled,
                    anchors = { value, sheetSize ->
                        when (value) {
                            // Collapsed leaves only the pick height visible, and Expanded brings
                            // the sheet's bottom edge to the layout's bottom. For example, a
                            // height of 1920 with a pick height of 200 px gives Collapsed 1720. A
                            // sheet 1000 tall gives Expanded 920.
                            BottomSheetValue.Collapsed -> layoutSize.height - pickHeightPx
                            BottomSheetValue.Expanded -> (layoutSize.height - sheetSize.height).toFloat()
                        }
                    },
                    sheetShape = sheetShape,
                    sheetElevation = sheetElevation,
                    sheetBackgroundColor = sheetBackgroundColor,
                    sheetContentColor = sheetContentColor,
                    modifier = if (horizontalMode) {
                        // In horizontal mode the sheet fills its column, so its height equals the
                        // layout height and the Expanded anchor is 0.
                        Modifier.fillMaxSize()
                    } else {
                        // The minimum height keeps a vertical sheet at least as tall as the pick
                        // height, so Expanded never lies below Collapsed.
                        Modifier.fillMaxWidth().requiredHeightIn(min = sheetPickHeight)
                    },
                    content = sheetContent
                )
            }
        } else {
            null
        }
        // sheetOffset is read inside the layout's measure pass, so every change to the swipeable
        // offset re-runs placement of the sheet, FAB and snackbar.
        GalleroScaffoldLayout(
            topBar = topBar,
            body = content,
            bottomSheet = bottomSheet,
            floatingActionButton = floatingActionBar,
            snackbarHost = {
                snackbarHost(scaffoldState.snackbarHostState)
            },
            sheetPickHeight = sheetPickHeight,
            horizontalMode = horizontalMode,
            fabScreenBottomPadding = floatingActionBarScrollBottom,
            fabSheetPadding = floatingActionBarSheetPadding,
            fabScrollTop = floatingActionBarScrollTop,
            floatingActionButtonPosition = floatingActionBarPosition,
            sheetOffset = { scaffoldState.bottomSheetState.swipeableState.offset + statusBarHeight },
            sheetState = scaffoldState.bottomSheetState,
            sheetShape = sheetShape,
            overlayContentWithTopBar = overlayContentWithTopBar
        )
    }

    // Outer surface fills the available space and supplies the background and content colours to
    // everything inside it.
    Surface(
        modifier = modifier.fillMaxSize(),
        color = backgroundColor,
        contentColor = contentColor
    ) {
        child()
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun GalleroScaffoldLayout(
    topBar: (@Composable () -> Unit)?,
    body: @Composable (PaddingValues) -> Unit,
    bottomSheet: (@Composable (IntSize) -> Unit)? = null,
    floatingActionButton: (@Composable () -> Unit)?,
    snackbarHost: @Composable () -> Unit,
    sheetPickHeight: Dp,
    horizontalMode: Boolean = false,
    fabScreenBottomPadding: Dp = 0.dp,
    fabSheetPadding: Dp,
    fabScrollTop: Dp,
    floatingActionButtonPosition: FabPosition,
    sheetOffset: () -> Float,
    sheetState: BottomSheetState,
    sheetShape: CornerBasedShape = MaterialTheme.shapes.large,
    overlayContentWithTopBar: Boolean
) {
    val statusBarPadding = WindowInsets.statusBars.asPaddingValues(LocalDensity.current)
    // Status bar height in whole pixels from WindowInsets. It only shrinks the height handed to a
    // vertical sheet's anchor lambda.
    val statusBarHeight = with(LocalDensity.current) { statusBarPadding.calculateTopPadding().toPx() }.toInt()

    SubcomposeLayout { constraints ->
        val layoutWidth = constraints.maxWidth
        val layoutHeight = constraints.maxHeight
        // In horizontal mode the sheet takes this share of the width next to the content
        val bottomSheetWidth = (layoutWidth / 2.5).toInt()

        // Children may be smaller than the layout. In horizontal mode they are also narrowed to
        // leave room for the sheet column. For example, width 1000 gives a 400 px sheet and 600 px
        // for the rest.
        val looseConstraints = constraints.copy(
            minWidth = 0,
            maxWidth = if (horizontalMode) layoutWidth - bottomSheetWidth else layoutWidth,
            minHeight = 0
        )

        val topBarPlaceable = topBar?.let {
            subcompose(BottomSheetScaffoldLayoutSlot.TopBar) {
                topBar()
            }[0].measure(looseConstraints)
        }
        val topBarHeight = topBarPlaceable?.height ?: 0

        // Height offered to a vertical sheet's anchor calculation, which is the layout height
        // without the status bar.
        val sheetMaxHeight = layoutHeight - statusBarHeight

        // The IntSize handed to bottomSheet becomes the layoutSize of its anchor lambda.
        // Horizontal mode passes the full layout size. Vertical mode passes the reduced height,
        // and its width is not used by the anchors.
        val sheetPlaceable = bottomSheet?.let {
            if (horizontalMode) {
                subcompose(
                    BottomSheetScaffoldLayoutSlot.Sheet
                ) {
                    bottomSheet(IntSize(layoutWidth, layoutHeight))
                }[0].measure(looseConstraints.copy(maxWidth = bottomSheetWidth))
            } else {
                subcompose(
                    BottomSheetScaffoldLayoutSlot.Sheet
                ) {
                    bottomSheet(IntSize(bottomSheetWidth, sheetMaxHeight))
                }[0].measure(looseConstraints)
            }
        }

        // Without a sheet, the value is the layout height, which is below the visible area, so the
        // FAB clamp and snackbar treat the sheet as fully closed.
        val sheetOffsetYPx = if (bottomSheet != null) {
            sheetOffset().roundToInt()
        } else {
            layoutHeight
        }
        val sheetOffsetXPx = if (horizontalMode) layoutWidth - bottomSheetWidth else 0

        // In horizontal mode the body gets the same narrowed width. It loses the top bar's height
        // unless it is drawn under the bar.
        val bodyConstraints = looseConstraints.copy(
            maxWidth = if (horizontalMode) layoutWidth - bottomSheetWidth else layoutWidth,
            maxHeight = if (overlayContentWithTopBar) layoutHeight else layoutHeight - topBarHeight
        )
        val bodyOffsetY = if (overlayContentWithTopBar) 0 else topBarHeight

        val bodyContentPlaceable = subcompose(
            BottomSheetScaffoldLayoutSlot.Body
        ) {
            // Padding tells the body what is covered. The top equals the top bar height when the
            // body is drawn under it. The bottom equals the pick height only for a vertical sheet,
            // so content stays clear of the collapsed sheet.
            body(
                PaddingValues(
                    top = if (overlayContentWithTopBar) topBarHeight.toDp() else 0.dp,
                    bottom = if (horizontalMode || sheetPlaceable == null) 0.dp else sheetPickHeight
                )
            )
        }[0].measure(bodyConstraints)

        val fabPlaceable = floatingActionButton?.let {
            subcompose(BottomSheetScaffoldLayoutSlot.Fab, floatingActionButton)[0].measure(looseConstraints)
        }
        val fabWidth = fabPlaceable?.width ?: 0
        val fabHeight = fabPlaceable?.height ?: 0
        // Every position other than Center aligns the FAB to the right edge of the loose width,
        // inset by defaultPadding. In horizontal mode that right edge is the edge of the content
        // area beside the sheet.
        val fabLeftOffset = if (floatingActionButtonPosition == FabPosition.Center) {
            (looseConstraints.maxWidth - fabWidth) / 2
        } else {
            looseConstraints.maxWidth - fabWidth - defaultPadding.roundToPx()
        }
        // Horizontal mode pins the FAB to the bottom. Vertically, it tracks a point
        // fabSheetPadding above the sheet's top. The max keeps it no higher than layoutHeight
        // minus fabScrollTop, and the min, applied last, keeps it no lower than the bottom limit.
        val fabTopOffset = if (horizontalMode) {
            layoutHeight - fabHeight - fabSheetPadding.toPx().roundToInt()
        } else {
            // Example with height 2000, FAB 112, padding 32, bottom 0 and fabScrollTop 1200 px.
            // The bottom limit is 1856 and the top limit is 800. A sheet at 1800 puts the FAB at
            // 1656. A sheet at 600 stops it at 800.
            kotlin.math.min(
                kotlin.math.max(
                    sheetOffsetYPx - fabHeight - fabSheetPadding.toPx().roundToInt(),
                    layoutHeight - fabScrollTop.roundToPx()
                ),
                layoutHeight - fabScreenBottomPadding.toPx().roundToInt() - fabHeight -
                    fabSheetPadding.toPx().roundToInt()
            )
        }

        // The snackbar host is always measured. It is centred across the full width, even in
        // horizontal mode.
        val snackbarPlaceable = subcompose(BottomSheetScaffoldLayoutSlot.Snackbar, snackbarHost)[0].measure(looseConstraints)
        val snackbarOffsetX = (layoutWidth - snackbarPlaceable.width) / 2
        // The position follows the settled value, not the live offset. While collapsed, the
        // snackbar sits just above the FAB's top. While expanded, it sits on the layout's bottom
        // edge.
        val snackbarOffsetY = when (sheetState.currentValue) {
            BottomSheetValue.Collapsed -> fabTopOffset - snackbarPlaceable.height
            BottomSheetValue.Expanded -> layoutHeight - snackbarPlaceable.height
        }

        // Later placements draw over earlier ones. The body is at the bottom, then the top bar,
        // then the sheet, then the FAB, with the snackbar on top.
        layout(layoutWidth, layoutHeight) {
            bodyContentPlaceable.place(0, bodyOffsetY)
            topBarPlaceable?.place(0, 0)

            sheetPlaceable?.place(sheetOffsetXPx, sheetOffsetYPx)

            fabPlaceable?.place(fabLeftOffset, fabTopOffset)
            snackbarPlaceable.place(snackbarOffsetX, snackbarOffsetY)
        }
    }
}

/**
 * Picks the key whose anchor is nearest to value in one direction only. Anchors on the wrong side
 * score infinity. For example, anchors 0 and 1000 with value 400 searching upwards give 1000. If
 * every anchor is on the wrong side, minBy returns the first entry.
 */
private fun <T> findClosestAnchor(
    anchors: Map<T, Float>,
    value: Float = 0f,
    searchUpwards: Boolean = false,
): T {
    require(anchors.isNotEmpty()) {
        "The anchors were empty when trying to find the closest anchor"
    }
    return anchors.minBy { (_, anchor) ->
        val delta = if (searchUpwards) anchor - value else value - anchor
        if (delta < 0) Float.POSITIVE_INFINITY else delta
    }.key
}

/**
 * Ignores the distance and always returns the given Dp converted to pixels at the current density.
 */
@ExperimentalMaterialApi
fun fixedPositionalThreshold(threshold: Dp): Density.(distance: Float) -> Float = { threshold.toPx() }

/**
 * Scales with the distance between anchors. For example, a fraction of 0.5 over 1000 px gives 500
 * px.
 */
@ExperimentalMaterialApi
fun fractionalPositionalThreshold(fraction: Float): Density.(distance: Float) -> Float = { distance ->
    distance * fraction
}

/**
 * Returns the largest anchor offset, or null for an empty map. The first entry seeds the running
 * value, so the later !! always sees a number.
 */
private fun <T> Map<T, Float>.computeMaxAnchor(): Float? {
    var max: Float? = null
    var isFirst = true
    for (entry in this) {
        val current = entry.value
        max = if (isFirst) {
            isFirst = false
            current
        } else {
            maxOf(max!!, current)
        }
    }
    return max
}

/**
 * Same scan as computeMaxAnchor but keeps the smallest offset, and likewise returns null when the
 * map is empty.
 */
private fun <T> Map<T, Float>.computeMinAnchor(): Float? {
    var min: Float? = null
    var isFirst = true
    for (entry in this) {
        val current = entry.value
        min = if (isFirst) {
            isFirst = false
            current
        } else {
            minOf(min!!, current)
        }
    }
    return min
}

/**
 * Keyed on all three states, so passing a different instance of any of them builds a new
 * GalleroScaffoldState around the current set.
 */
@ExperimentalMaterialApi
@Composable
fun rememberBottomSheetScaffoldState(
    drawerState: DrawerState = rememberDrawerState(DrawerValue.Closed),
    bottomSheetState: BottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed),
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
): GalleroScaffoldState {
    return remember(drawerState, bottomSheetState, snackbarHostState) {
        GalleroScaffoldState(
            drawerState = drawerState,
            bottomSheetState = bottomSheetState,
            snackbarHostState = snackbarHostState
        )
    }
}

@ExperimentalMaterialApi
@Composable
fun rememberBottomSheetState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmStateChange: (BottomSheetValue) -> Boolean = { true }
): BottomSheetState {
    // Survives configuration changes through the Saver. Only animationSpec is a key, so a later
    // change to initialValue or confirmStateChange does not rebuild an existing state.
    return rememberSaveable(
        animationSpec,
        saver = BottomSheetState.Saver(
            animationSpec = animationSpec,
            confirmStateChange = confirmStateChange
        )
    ) {
        BottomSheetState(
            initialValue = initialValue,
            animationSpec = animationSpec,
            confirmValueChange = confirmStateChange
        )
    }
}

@ExperimentalMaterialApi
@Composable
fun <T : Any> rememberSwipeableV2State(
    initialValue: T,
    animationSpec: AnimationSpec<Float> = SwipeableV2Defaults.AnimationSpec,
    confirmValueChange: (newValue: T) -> Boolean = { true }
): SwipeableV2State<T> = rememberSaveable(
    initialValue, animationSpec, confirmValueChange,
    saver = SwipeableV2State.Saver(
        animationSpec = animationSpec,
        confirmValueChange = confirmValueChange,
        positionalThreshold = SwipeableV2Defaults.PositionalThreshold,
        velocityThreshold = SwipeableV2Defaults.VelocityThreshold
    )
) {
    SwipeableV2State(
        initialValue = initialValue,
        animationSpec = animationSpec,
        confirmValueChange = confirmValueChange,
        positionalThreshold = SwipeableV2Defaults.PositionalThreshold,
        velocityThreshold = SwipeableV2Defaults.VelocityThreshold
    )
}

/**
 * Returns the anchor offset for target. If it is missing, it throws IllegalArgumentException with
 * a message that lists the current anchors.
 */
private fun <T> Map<T, Float>.requireAnchorOffset(target: T): Float = requireNotNull(this[target]) {
    "Required anchor $target was not found in anchors. Current anchors: ${toMap()}"
}

/**
 * Recomputes anchors from the measured size. possibleValues for which calculateAnchor returns null
 * are left out of the map. The state is updated and the handler notified only when the map
 * actually differs from the previous one.
 */
@ExperimentalMaterialApi
fun <T : Any> Modifier.swipeAnchors(
    state: SwipeableV2State<T>,
    possibleValues: Set<T>,
    anchorChangeHandler: SwipeableV2AnchorChangeHandler<T>? = null,
    calculateAnchor: (value: T, layoutSize: IntSize) -> Float?,
) = this.then(
    SwipeAnchorsModifier(
        onDensityChanged = { density -> state.density = density },
        onSizeChanged = { layoutSize ->
            val previousAnchors = state.anchors
            val newAnchors = mutableMapOf<T, Float>()
            possibleValues.forEach { value ->
                calculateAnchor(value, layoutSize)?.let { anchor ->
                    newAnchors[value] = anchor
                }
            }
            if (previousAnchors != newAnchors) {
                // The target is read before the update, so the handler receives the target as it
                // was under the old anchors.
                val previousTarget = state.targetValue
                // The handler runs only when updateAnchors returns true. Otherwise the change is
                // dropped without calling it.
                if (state.updateAnchors(newAnchors)) {
                    anchorChangeHandler?.onChange(previousTarget, previousAnchors, newAnchors)
                }
            }
        },
        inspectorInfo = debugInspectorInfo {
            name = "swipeAnchors"
            properties["state"] = state
            properties["possibleValues"] = possibleValues
            properties["anchorChangeHandler"] = anchorChangeHandler
            properties["calculateAnchor"] = calculateAnchor
        }
    )
)
