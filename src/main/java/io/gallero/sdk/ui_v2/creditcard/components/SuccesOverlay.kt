/*
 * Draws a full-screen overlay for a finished scan: a centred animated warning mark or check mark,
 * then an optional message, all coloured from the given ScanCompletionOverlay. The preview renders
 * it with the success overlay of a default credit card scanner screen configuration.
 */
package io.gallero.sdk.ui_v2.creditcard.components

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
import io.gallero.sdk.ui_v2.common.animation.AnimatedWarningMark
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

@Composable
fun showCompletionOverlay(
    completionOverlay: ScanCompletionOverlay,
    showWarning: Boolean = false
) {
    // The Box fills its parent and paints the overlay background, so it covers whatever is drawn
    // beneath it; contentAlignment centres the column on both axes.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val iconColor = completionOverlay.iconColor
            // showWarning defaults to false, so callers that omit it get the check mark; true
            // swaps in the warning mark with the same 68 dp size, 4 dp strokes, transparent fill
            // and icon colour.
            if (showWarning) {
                AnimatedWarningMark(modifier = Modifier.size(68.dp),
                    borderFatness = 4.dp,
                    markFatness = 4.dp,
                    color = iconColor.colorOrPalette(),
                    backgroundColor = Color.Transparent,
                    borderColor = iconColor.colorOrPalette())
            } else {
                AnimatedCheckMark(
                    Modifier.size(68.dp),
                    borderFatness = 4.dp,
                    markFatness = 4.dp,
                    color = iconColor.colorOrPalette(),
                    backgroundColor = Color.Transparent,
                    borderColor = iconColor.colorOrPalette(),
                )
            }
            // The spacer sits inside the visibility check, so a hidden message leaves no 16 dp gap
            // below the icon.
            if (completionOverlay.message.visible) {
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    completionOverlay.message.text.textValue,
                    color = completionOverlay.message.color.colorOrPalette(),
                    style = MaterialTheme.typography.body1,
                )
            }
        }
    }
}

/**
 * Preview functions for tools in AndroidStudio
 */
@Preview(
    device = "spec:width=360dp,height=780dp,dpi=420",
    wallpaper = 0
)
@Composable
private fun successOverlayPreviewContent() {

    // Only successOverlay is passed and showWarning keeps its default, so the preview shows the
    // check mark variant.
    showCompletionOverlay(
        completionOverlay = CreditCardScannerScreenConfiguration().successOverlay
    )
}
