/*
 * Composable overlay for the scanner screen: it outlines word boxes taken from the view model's
 * valid results, drawn relative to the view model's frame size flow, and fades a full-width bitmap
 * in or out depending on whether the caller's State holds one. The colors and the word-box toggle
 * come from the screen configuration. Because the bitmap arrives as State, any change to it
 * recomposes this content.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.textpattern.components.GalleroTextPatternPolygonOverlay
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import kotlinx.coroutines.flow.map

internal class TextPatternScannerOverlayContent(
    private val config: TextPatternScannerScreenConfiguration,
    private val viewModel: BaseTextPatternViewModel,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Both colors are resolved during composition and captured by the style lambda below.
        val fillColor = config.wordBoxesFillColor.colorOrPalette()
        val lineColor = config.wordBoxesLineColor.colorOrPalette()
        // Each polygon style is copied with a 1 dp stroke converted to pixels through the given
        // density, so outlines keep the same visual thickness on any screen, and stroke
        // auto-increase is turned off.
        GalleroTextPatternPolygonOverlay(
            polygons = viewModel.validResults.map { it.wordBoxes },
            frameSize = viewModel.frameSizeFlow,
            showPolygon = config.shouldShowWordBoxes,
            polygonStyle = {
                it.copy(
                    config.shouldShowWordBoxes,
                    true,
                    strokeWidth = with(density) { 1.dp.toPx() },
                    lineColor = lineColor,
                    fillColor = fillColor,
                    shouldAutoincreaseStroke = false
                )
            }
        )

        // The bitmap is read once so the visibility and the shown image stay consistent
        val image = bitmap.value
        AnimatedVisibility(
            visible = image != null,
            modifier = Modifier
                .fillMaxWidth(),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            image?.asImageBitmap()?.let {
                Image(
                    modifier = Modifier
                        .fillMaxWidth(),
                    bitmap = it,
                    contentDescription = null,
                )
            }
        }
    }
}
