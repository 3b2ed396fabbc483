/*
 * Shows the text-pattern scanner introduction as a modal bottom sheet whose colours, texts, image
 * and button all come from a TextPatternScannerIntroScreenConfiguration. The dialog only reads the
 * caller's State<Boolean> and never writes it, so both the sheet's own dismiss and the done button
 * report through onIntroDialogDismiss, and the caller must change that state to hide the sheet.
 * Content runs top to bottom: a handle row, an optional title with its divider, a scrollable list
 * holding the image and optional explanation, then a fixed divider and the done button. The
 * preview wraps the dialog in a theme provider because the dialog pulls typography from
 * LocalGalleroTheme.
 */
package io.gallero.sdk.ui_v2.textpattern.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.textpattern.R
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroAlphabeticField
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroCustomImage
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroGeneralField
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroMeterDevice
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroNoImage
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroShippingContainer
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerIntroScreenConfiguration

@Preview(
    device = "id:pixel_7_pro",
    showBackground = true,
)
@Composable
private fun PageReorderPreviewPreview() {
    // The dialog reads LocalGalleroTheme.current for typography, so the preview has to provide a
    // theme.
    CompositionLocalProvider(LocalGalleroTheme provides GalleroTheme(Palette())) {
        // A default configuration and a state that is always true keep the sheet open in the
        // preview, and the empty dismiss callback means nothing can close it.
        TextPatternIntroductionDialog(
            showIntroDialog = remember { mutableStateOf(true) },
            config = TextPatternScannerIntroScreenConfiguration(),
            onIntroDialogDismiss = {},
        )
    }
}

/**
 * Every colour is resolved through colorOrPalette, so configuration values may point either to
 * fixed colours or to palette entries.
 */
@Composable
internal fun TextPatternIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: TextPatternScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    // Reading showIntroDialog.value here subscribes this composable to the state, so a change by
    // the caller recomposes the sheet open or closed.
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().safeContentArea(includeTop = false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The handle row is placed before the list so it stays fixed at the top while the
            // content below scrolls.
            BottomSheetRow(config.handlerColor.colorOrPalette())
            // The title and the divider under it are shown or hidden together. With the title
            // hidden, the list starts right after the handle row.
            if (config.title.visible) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue,
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.title.withShadow(
                            config.title,
                        ),
                        overflow = TextOverflow.Visible,
                    )
                }
                // A full-width spacer 1 dp high, filled with the divider colour, serves as the
                // separator line. The same pattern is repeated below the list.
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette()),
                )
            }
            // In the Column, weight(1f, fill = false) lets the list use at most the height left
            // over and shrink to fit short content. This keeps the bottom divider and the done
            // button on screen even when the image and explanation are taller than the sheet.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .padding(horizontal = 16.dp),
            ) {
                item {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // No image renders nothing, a custom image is loaded from its uri, and
                        // every other image type maps to a bundled drawable.
                        when (val image = config.image) {
                            is TextPatternIntroNoImage -> {}
                            is TextPatternIntroCustomImage -> {
                                val context = LocalContext.current
                                // The palette outline colour becomes a flat ColorDrawable
                                // placeholder, so the image area shows a solid fill until the uri
                                // finishes loading.
                                val placeholderColor =
                                    paletteColor { sbColorOutline }.toArgb()
                                val request = ImageRequest.Builder(context)
                                    .data(image.uri)
                                    .placeholder(ColorDrawable(placeholderColor))
                                    .build()
                                // Custom and built-in images share the same sizing. heightIn
                                // bounds the image box to between 50 and 300 dp, and
                                // ContentScale.Inside only scales an image down to fit, never up.
                                // For example, a 1000 px tall bitmap is reduced to fit the 300 dp
                                // limit, while a small icon keeps its own size.
                                AsyncImage(
                                    model = request,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }

                            else -> {
                                // Built-in illustration for the configured intro image type
                                val rawResource = when (config.image) {
                                    is TextPatternIntroShippingContainer -> R.drawable.shipping_container_intro_image
                                    is TextPatternIntroAlphabeticField -> R.drawable.alphabetic_text_intro_image
                                    is TextPatternIntroGeneralField -> R.drawable.general_text_intro_image
                                    is TextPatternIntroMeterDevice -> R.drawable.meter_device_intro_image
                                    else -> R.drawable.general_text_intro_image
                                }
                                // Coil receives the drawable resource id as its data, so built-in
                                // and custom images load through the same AsyncImage path.
                                val context = LocalContext.current
                                val request = ImageRequest.Builder(context)
                                    .data(rawResource)
                                    .build()
                                AsyncImage(
                                    model = request,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }
                        }
                    }
                }
                // When the explanation is hidden, this item emits nothing, so the spacing around
                // it disappears as well.
                item {
                    if (config.explanation.visible) {
                        // 16 dp spacers above and below separate the text from the image and from
                        // the bottom divider.
                        Spacer(modifier = Modifier
                            .height(16.dp)
                            .fillMaxWidth())
                        // Plain Text is used here instead of GalleroResponsiveText. The body style
                        // gets the configured shadow, and the text is start-aligned, unlike the
                        // centred title.
                        Text(
                            text = config.explanation.textValue,
                            modifier = Modifier.fillMaxWidth(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.body.withShadow(
                                config.explanation,
                            ),
                        )
                        Spacer(modifier = Modifier
                            .height(16.dp)
                            .fillMaxWidth())
                    }
                }
            }
            // This divider is drawn whether or not the title is visible, so the button area is
            // always set apart from the scrolling content.
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette()),
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Button text and styling come from config.doneButton, with a fixed chevron icon.
                // Clicking it calls the same dismiss callback as closing the sheet, so the caller
                // cannot tell the two apart.
                GalleroButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    config = config.doneButton,
                    iconPainter = painterResource(R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss,
                )
            }
        }
    }
}
