/*
 * Draws a full-screen completion overlay from a ScanCompletionOverlay: a tinted background with a
 * centered animated check mark and an optional message beneath it. Every color comes from the
 * overlay through colorOrPalette, and the preview feeds it the default success overlay of the
 * text-pattern scanner screen configuration.
 */
package io.gallero.sdk.ui_v2.textpattern.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

@Composable
fun showCompletionOverlay(completionOverlay: ScanCompletionOverlay) {
    // Fills the whole parent so the background covers everything behind it, and centers the column
    // inside.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The background and the border share the overlay's icon color; only the mark color is
            // fixed to white.
            AnimatedCheckMark(
                modifier = Modifier.size(68.dp),
                borderFatness = 4.dp,
                markFatness = 4.dp,
                backgroundColor = completionOverlay.iconColor.colorOrPalette(),
                color = Color.White,
                borderColor = completionOverlay.iconColor.colorOrPalette()
            )

            // When the message is hidden the spacer is skipped too, which leaves the check mark
            // alone in the center.
            if (completionOverlay.message.visible) {
                Spacer(Modifier.height(16.dp))

                Text(
                    text = completionOverlay.message.text.textValue,
                    color = completionOverlay.message.color.colorOrPalette(),
                    style = MaterialTheme.typography.body1,
                )
            }
        }
    }
}

@Preview(device = "spec:width=360dp,height=780dp,dpi=420", wallpaper = 0)
@Composable
private fun renderSuccessOverlayPreview() {
    // Previews the default success overlay on a 360 by 780 dp device.
    showCompletionOverlay(
        TextPatternScannerScreenConfiguration().successOverlay
    )
}
