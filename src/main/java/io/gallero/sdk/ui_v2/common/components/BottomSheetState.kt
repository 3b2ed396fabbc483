@file:OptIn(ExperimentalMaterialApi::class)

package io.gallero.sdk.ui_v2.common.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.DrawerState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SwipeableDefaults
import androidx.compose.runtime.Stable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * State of GalleroScaffold's bottom sheet, which rests collapsed (only its pick height shows) or
 * expanded; the sheet counts as visible ([isVisible]) while it is expanded over the camera.
 */
@Stable
class BottomSheetState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmValueChange: (BottomSheetValue) -> Boolean = { true },
    velocityThreshold: Dp = SwipeableV2Defaults.VelocityThreshold,
) {
    val swipeableState = SwipeableV2State(
        initialValue = initialValue,
        animationSpec = animationSpec,
        confirmValueChange = confirmValueChange,
        velocityThreshold = velocityThreshold,
    )

    val currentValue: BottomSheetValue get() = swipeableState.currentValue

    val isExpanded: Boolean get() = currentValue == BottomSheetValue.Expanded

    val isAnimationRunning: Boolean get() = swipeableState.isAnimationRunning

    fun requireOffset(): Float = swipeableState.requireOffset()

    fun isVisible(): Boolean = isExpanded

    suspend fun expand() = animateTo(BottomSheetValue.Expanded)

    suspend fun collapse() = animateTo(BottomSheetValue.Collapsed)

    suspend fun show() = expand()

    suspend fun hide() = collapse()

    suspend fun animateTo(target: BottomSheetValue) = swipeableState.animateTo(target)

    suspend fun snapTo(target: BottomSheetValue) = swipeableState.snapTo(target)

    companion object {
        fun Saver(
            animationSpec: AnimationSpec<Float>,
            confirmStateChange: (BottomSheetValue) -> Boolean,
        ) = Saver<BottomSheetState, BottomSheetValue>(
            save = { it.currentValue },
            restore = { BottomSheetState(it, animationSpec, confirmStateChange) },
        )
    }
}

/**
 * State of a GalleroScaffold: its drawer, bottom sheet and snackbar host.
 */
@Stable
class GalleroScaffoldState(
    val drawerState: DrawerState,
    val bottomSheetState: BottomSheetState,
    val snackbarHostState: SnackbarHostState,
)

/** Defaults of GalleroScaffold. */
object GalleroScaffoldDefaults {
    /** Elevation of the bottom sheet. */
    val SheetElevation = 8.dp

    /** Height of the part of the collapsed sheet that shows. */
    val SheetPickHeight = 56.dp
}
