/*
 * Lays out the placeholder title, subtitle and stepper blocks of a barcode list cell, painting
 * each with the brush passed to invoke. The config's title and subtitle visibility flags and
 * manualCountChangeEnabled decide which blocks appear.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import dimens.Dimens

internal class PlaceholderBarcodeListCellContent(
    private val endPadding: Dp,
    private val imageSize: Dp,
    private val config: SheetContent,
    private val manualCountChangeEnabled: Boolean,
) : @Composable (Brush) -> Unit {

    @Composable
    override fun invoke(shimmerBrush: Brush) {
        // Padding comes before fillMaxWidth, so endPadding is taken out of the blocks' width. With
        // all three blocks shown, the content needs 16 + 4 + 16 + 6 + 40 = 82dp, and
        // height(imageSize) does not scale the blocks to fit.
        Column(
            modifier = Modifier
                .padding(end = endPadding)
                .height(imageSize)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // title line
            if (config.barcodeItemTitle.visible) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(16.dp)
                        .clip(RoundedCornerShape(Dimens.Corners.radius))
                        .background(shimmerBrush),
                )
                // The 4dp gap follows the title even when the subtitle is hidden, so it then
                // separates the title from the stepper.
                Spacer(modifier = Modifier.height(4.dp))
            }

            // subtitle line
            if (config.barcodeItemSubtitle.visible) {
                // The fixed 57dp width keeps the subtitle shorter than the full-width title.
                Box(
                    modifier = Modifier
                        .width(57.dp)
                        .height(16.dp)
                        .clip(RoundedCornerShape(Dimens.Corners.radius))
                        .background(shimmerBrush),
                )
                // This gap is added only when a stepper follows, so a subtitle at the bottom
                // leaves no trailing space.
                if (manualCountChangeEnabled) Spacer(modifier = Modifier.height(6.dp))
            }

            // stepper placeholder
            if (manualCountChangeEnabled) {
                // The stepper block appears whenever manual count change is enabled, whatever the
                // visibility flags say.
                Box(
                    modifier = Modifier
                        .width(120.dp)
                        .height(40.dp)
                        .clip(RoundedCornerShape(Dimens.Corners.radius))
                        .background(shimmerBrush),
                )
            }
        }
    }
}
