/*
 * Draws a full-screen overlay from a ScanCompletionOverlay: a colored backdrop with a centered
 * animated check mark and an optional message below it. A preview renders the default success
 * overlay of MrzScannerScreenConfiguration.
 */
package io.gallero.sdk.ui_v2.mrz.components

import androidx.compose.foundation.background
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
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

/**
 * The box fills all available space and centers the column. If the message is hidden, its spacer
 * is dropped as well, leaving the check mark alone at the center.
 */
@Composable
internal fun showCompletionOverlay(completionOverlay: ScanCompletionOverlay) {

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The check mark's background and border both use iconColor, so they blend into one
            // filled shape. The mark itself is always white, whatever the configuration.
            AnimatedCheckMark(
                modifier = Modifier.size(68.dp),
                backgroundColor = completionOverlay.iconColor.colorOrPalette(),
                color = Color.White,
                borderColor = completionOverlay.iconColor.colorOrPalette()
            )

            if (completionOverlay.message.visible) {
                Spacer(modifier = Modifier.height(16.dp))
                // The style comes from MaterialTheme.typography.body1 rather than
                // LocalGalleroTheme, so it follows whichever MaterialTheme is in scope.
                Text(
                    text = completionOverlay.message.text.textValue,
                    color = completionOverlay.message.color.colorOrPalette(),
                    style = MaterialTheme.typography.body1
                )
            }
        }
    }
}

@Composable
@Preview(
    device = "spec:width=360dp,height=780dp,dpi=420",
    wallpaper = 0
)
private fun successOverlayPreview() {
    showCompletionOverlay(MrzScannerScreenConfiguration().successOverlay)
}
