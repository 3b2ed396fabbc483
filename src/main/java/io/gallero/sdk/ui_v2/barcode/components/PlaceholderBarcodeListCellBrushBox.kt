/*
 * Draws one placeholder block sized by imageSize, clipped to the shared corner radius and filled
 * with the brush the caller passes to invoke.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import dimens.Dimens

/**
 * imageSize sets both width and height, so the block is always square.
 */
internal class PlaceholderBarcodeListCellBrushBox(private val imageSize: Dp) : @Composable (Brush) -> Unit {

    @Composable
    override fun invoke(brush: Brush) {
        Box(
            modifier = Modifier
                .size(imageSize)
                .clip(RoundedCornerShape(Dimens.Corners.radius))
                .background(brush),
        )
    }
}
