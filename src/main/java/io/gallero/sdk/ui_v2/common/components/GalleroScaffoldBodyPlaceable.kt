/*
 * Computes the padding handed to the scaffold body so its content clears the sheet and, when
 * asked, the top bar. In horizontal mode the sheet sits beside the body, so only end padding is
 * set, from the sheet's width. Otherwise only bottom padding is set, from the pick height. The top
 * inset is used only when content overlays the top bar, and start padding is always zero.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp

/** Invokes the body composable slot with the correct [PaddingValues] based on layout mode. */
internal class GalleroScaffoldBodyPlaceable(
    private val horizontalMode: Boolean,
    private val sheetPickHeight: Dp,
    private val body:
        @Composable
        (PaddingValues.() -> Unit),
    private val overlayContentWithTopBar: Boolean,
    private val sheetShape: CornerBasedShape,
    private val sheetPlaceable: Placeable?,
    private val topBarHeight: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val density = LocalDensity.current

        var bottomPaddingDp = 0.dp
        var endPaddingDp = 0.dp
        if (horizontalMode) {
            // End padding comes from the sheet placeable's measured width. Without a sheet it is
            // zero.
            endPaddingDp = sheetPlaceable?.let { with(density) { it.width.toDp() } } ?: 0.dp
        } else {
            // Pick height minus the sheet shape's top-start corner size, never below zero
            val shapeTopStartWithoutRounding =
                with(density) {
                    // The corner size is resolved against the sheet placeable's measured size, so
                    // a percent-based corner scales with the sheet; with no sheet the size is 0 by
                    // 0, and a percent corner then resolves to zero.
                    sheetShape.topStart
                        .toPx(
                            Size(
                                sheetPlaceable?.width?.toFloat() ?: 0f,
                                sheetPlaceable?.height?.toFloat() ?: 0f,
                            ),
                            this,
                        ).toDp()
                }
            // Example: a 56dp pick height with a 16dp top-start corner gives 40dp of bottom
            // padding, while a 72dp corner gives -16dp and is clamped to 0dp.
            val misshapedHeight = sheetPickHeight - shapeTopStartWithoutRounding
            bottomPaddingDp = misshapedHeight.coerceAtLeast(0.dp)
        }

        val topInsetDp =
            if (overlayContentWithTopBar) {
                // topBarHeight is in pixels, so it is converted through the current density.
                with(density) { topBarHeight.toDp() }
            } else {
                0.dp
            }

        body(
            PaddingValues(
                start = 0.dp,
                top = topInsetDp,
                end = endPaddingDp,
                bottom = bottomPaddingDp,
            ),
        )
    }
}
