/*
 * Draws the empty-state placeholder for a bottom sheet: an optional circular icon, an optional
 * title, an optional subtitle, and then a start-scanning button. The visibility, colour and text
 * of each piece come from the SheetContent passed in, and the view keeps no state of its own. Each
 * spacer sits inside its element's visibility block, so a hidden element leaves no gap behind. The
 * two previews build a default MultipleScanningMode and pass its sheetContent, and one of them
 * hides the icon.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

@Preview(heightDp = 780, widthDp = 360)
@Composable
private fun BottomSheetEmptyPreview() {
    // The view sets no background of its own, so the preview supplies the sheet colour through the
    // modifier it passes in.
    val config = MultipleScanningMode()
    val sheetContent = config.sheetContent

    BottomSheetEmptyView(
        modifier = Modifier.background(sheetContent.sheetColor.colorOrPalette()),
        config = sheetContent,
        startScanningClick = {}
    )
}

@Preview(heightDp = 780, widthDp = 360)
@Composable
private fun BottomSheetEmptyPreviewNoIcon() {
    val config = MultipleScanningMode()
    // apply returns the same sheetContent after switching the icon off, so the check further down
    // skips both the icon and its 24dp spacer.
    val sheetContent = config.sheetContent.apply { placeholderIcon.visible = false }

    BottomSheetEmptyView(
        modifier = Modifier.background(sheetContent.sheetColor.colorOrPalette()),
        config = sheetContent,
        startScanningClick = {}
    )
}

/**
 * The button is drawn whether or not any placeholder is visible, and it forwards taps to
 * startScanningClick, which does nothing by default.
 */
@Composable
fun BottomSheetEmptyView(
    modifier: Modifier = Modifier,
    config: SheetContent,
    startScanningClick: () -> Unit = {}
) {
    // The caller's modifier comes first, so its background covers the whole column, padding
    // included. In a 360dp-wide preview, the 40dp side padding leaves 280dp for the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .widthIn(max = 280.dp)
            .padding(top = 40.dp, bottom = 40.dp, start = 40.dp, end = 40.dp)
            .safeContentArea(false),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 24dp spacer belongs to this block, so hiding the icon also removes the gap beneath
        // it.
        if (config.placeholderIcon.visible) {
            // image
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .background(config.placeholderIconBackground.colorOrPalette(), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it.
                Icon(
                    painter = painterResource(R.drawable.ic_multiple_barcodes_empty),
                    contentDescription = null,
                    tint = config.placeholderIcon.color.colorOrPalette()
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
        }

        if (config.placeholderTitle.visible) {
            // header
            val title = config.placeholderTitle.textValue
            // The title is kept to one line, and longer text ends in an ellipsis. Its theme title
            // style gets the shadow settings from placeholderTitle.
            Text(
                text = title,
                color = config.placeholderTitle.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = LocalGalleroTheme.current.typography.title.withShadow(config.placeholderTitle),
            )
            Spacer(modifier = Modifier.height(12.dp))
        }

        if (config.placeholderSubtitle.visible) {
            // description
            val subtitle = config.placeholderSubtitle.textValue
            // The subtitle is centred and may wrap to five lines before it ends in an ellipsis.
            Text(
                text = subtitle,
                color = config.placeholderSubtitle.color.colorOrPalette(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 5,
                style = LocalGalleroTheme.current.typography.subtitle.withShadow(config.placeholderSubtitle),
            )
            // This 24dp gap separates the subtitle from the button. When the subtitle is hidden,
            // the button follows the title's 12dp gap, or the icon's 24dp gap if there is no
            // title.
            Spacer(modifier = Modifier.height(24.dp))
        }

        // button
        GalleroButton(
            modifier = Modifier
                .height(48.dp)
                .fillMaxWidth(),
            config = config.startScanningButton,
            onClick = startScanningClick
        )
    }
}
