/*
 * Supplies the sheet's content as a composable that takes the scaffold's layout size. In
 * horizontal mode the sheet is a Surface filling its bounds, with the content in a Column. In
 * vertical mode it builds a BottomSheet driven by scaffoldState.bottomSheetState, with a
 * nested-scroll connection tied to that state's swipeable state. Its anchor function places the
 * sheet's top edge either at the pick height above the bottom (collapsed) or at the sheet's full
 * measured height (otherwise). The file-level opt-in covers the experimental material APIs used
 * here.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

/** Renders the bottom-sheet content for both horizontal and vertical scaffold layouts. */
internal class GalleroScaffoldChildContent(
    private val horizontalMode: Boolean,
    private val sheetShape: CornerBasedShape,
    private val sheetBackgroundColor: Color,
    private val sheetContentColor: Color,
    private val sheetElevation: Dp,
    private val scaffoldState: GalleroScaffoldState,
    private val sheetPickHeight: Dp,
    private val sheetGesturesEnabled: Boolean,
    private val pickHeightPx: Float,
    private val sheetContent: @Composable (ColumnScope.() -> Unit),
) : @Composable (IntSize) -> Unit {
    @Composable
    override fun invoke(layoutSize: IntSize) {
        if (horizontalMode) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = sheetShape,
                color = sheetBackgroundColor,
                contentColor = sheetContentColor,
                border = null,
                elevation = sheetElevation,
                content = { Column(content = sheetContent) },
            )
        } else {
            val sheetState = scaffoldState.bottomSheetState
            // The sheet's height is pinned to the full layout height in dp, and insets are then
            // applied with both top-bar and bottom-bar handling turned off.
            val insetsModifier =
                Modifier
                    .height(with(LocalDensity.current) { layoutSize.height.toDp() })
                    .wrapContentInsets(
                        isTopBarShowing = false,
                        handleBottomBar = false,
                    )
            val swipeableState = scaffoldState.bottomSheetState.swipeableState
            // The connection is keyed on the swipeable state object, so it is rebuilt only when
            // that object changes; it is built from the vertical orientation and that same
            // swipeable state.
            val nestedScrollConnection =
                remember(swipeableState) {
                    sheetNestedScrollConnection(scaffoldState.bottomSheetState.swipeableState, Orientation.Vertical)
                }
            // The minimum height keeps the sheet from being measured shorter than the pick height,
            // so the collapsed strip always has content behind it.
            val sheetModifier =
                insetsModifier
                    .nestedScroll(nestedScrollConnection)
                    .fillMaxWidth()
                    .requiredHeightIn(min = sheetPickHeight)
            // Offset of the sheet's top edge for the given sheet value and measured sheet size
            val calculateAnchors =
                remember(layoutSize, pickHeightPx) {
                    { value: BottomSheetValue, sheetSize: IntSize ->
                        if (value == BottomSheetValue.Collapsed) {
                            // Example: with a 2000px layout and a 168px pick height, the collapsed
                            // top edge sits at 1832px, leaving only the pick strip visible.
                            layoutSize.height - pickHeightPx
                        } else {
                            // For every non-collapsed value, the sheet's measured height sets the
                            // offset; a 1200px sheet in a 2000px layout has its top edge at 800px.
                            layoutSize.height - sheetSize.height.toFloat()
                        }
                    }
                }
            // The arguments are positional, so their order must match BottomSheet's parameters;
            // the two colors share a type and would not be caught if swapped.
            BottomSheet(
                sheetState,
                sheetGesturesEnabled,
                calculateAnchors,
                sheetShape,
                sheetElevation,
                sheetBackgroundColor,
                sheetContentColor,
                sheetModifier,
                sheetContent,
            )
        }
    }
}
