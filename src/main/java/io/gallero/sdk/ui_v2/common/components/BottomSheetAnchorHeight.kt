@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * [BottomSheetAnchorHeight]
 *
 * Calculates the offset of each [BottomSheetValue] anchor.
 */
class BottomSheetAnchorHeight(
    private val layoutSize: IntSize,
    private val pickHeightPx: Float,
) : Function2<BottomSheetValue, IntSize, Float?> {
    override fun invoke(state: BottomSheetValue, size: IntSize): Float? =
        when (state) {
            // The offset is measured from the top, so a 2000px layout with pickHeightPx 300f gives
            // 1700f, leaving 300px visible.
            BottomSheetValue.Collapsed -> layoutSize.height - pickHeightPx
            // No expanded anchor when the content is exactly as tall as the pick height.
            BottomSheetValue.Expanded ->
                if (size.height == pickHeightPx.roundToInt()) null
                else (layoutSize.height - size.height).toFloat()
        }
}
