/*
 * Draws a round toggle button near the bottom of a full-width strip, with an optional count badge
 * on its top-end corner. All colors come from the BadgedButton config. The counter State is read
 * during composition, so a change to its value recomposes the badge. Clicks are passed straight to
 * the caller's onClick. Two previews show the button with a one-digit and a two-digit count, using
 * the list button of a default MultipleScanningMode sheet.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.BadgedButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme

private val buttonSize = 66.dp
private val buttonBottomPadding = 40.dp
/**
 * This value is public and sets the height of the whole strip. After the 40 dp bottom padding, 90
 * dp are left, and the 66 dp button sits at the bottom of that space.
 */
val bottomSheetToggleButtonLayoutHeight = 130.dp
/**
 * The 50 is a percent corner size, so wide badges get fully rounded ends.
 */
private val OvalShape = RoundedCornerShape(50)

@Composable
fun BottomSheetToggleButton(
    modifier: Modifier = Modifier,
    config: BadgedButton,
    counter: State<Int>,
    onClick: () -> Unit
) {
    // The strip fills the width and aligns its content to the bottom center, so the button sits 40
    // dp above the strip's lower edge.
    Box(
        modifier
            .fillMaxWidth()
            .height(bottomSheetToggleButtonLayoutHeight)
            .padding(bottom = buttonBottomPadding),
        contentAlignment = Alignment.BottomCenter
    ) {
        // This box wraps only the button, so a badge aligned TopEnd overlaps the button's corner,
        // not the strip's corner.
        Box(
            Modifier,
            contentAlignment = Alignment.TopEnd
        ) {
            // When visible is false, nothing is drawn, but the outer strip still takes its full
            // height.
            if (config.visible) {
                IconButton(
                    modifier = Modifier
                        .size(buttonSize)
                        .clip(CircleShape)
                        .background(config.backgroundColor.colorOrPalette(), CircleShape),
                    onClick = { onClick() }
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_bottom_sheet_toggle_icon),
                        contentDescription = null,
                        tint = config.foregroundColor.colorOrPalette()
                    )
                }
                // Only positive counts show a badge, so zero or a negative value hides it.
                if (counter.value > 0) {
                    // Single digits fit a circle, longer counts get an oval badge
                    val shape =
                        if (counter.value <= 9) {
                            CircleShape
                        } else {
                            OvalShape
                        }
                    Box(
                        Modifier
                            .clip(shape)
                            .background(config.badgeBackgroundColor.colorOrPalette(), shape)
                            .padding(horizontal = 6.5.dp)
                            .align(Alignment.TopEnd),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = counter.value.toString(),
                            color = config.badgeForegroundColor.colorOrPalette(),
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.badge
                        )
                    }
                }
            }
        }
    }
}

@Preview(backgroundColor = 0xFFC3C3C3, showBackground = true)
@Composable
private fun BottomSheetToggleButtonPreview() {
    val mode = MultipleScanningMode()
    val listButton = mode.sheet.listButton
    val counter = remember { mutableStateOf(7) }
    BottomSheetToggleButton(
        config = listButton,
        counter = counter,
        onClick = {}
    )
}

@Preview(backgroundColor = 0xFFC3C3C3, showBackground = true)
@Composable
private fun BottomSheetToggleButtonPreviewBigCount() {
    val mode = MultipleScanningMode()
    val listButton = mode.sheet.listButton
    // A count of 33 is greater than 9, so this preview exercises the oval badge branch.
    val counter = remember { mutableStateOf(33) }
    BottomSheetToggleButton(
        config = listButton,
        counter = counter,
        onClick = {}
    )
}
