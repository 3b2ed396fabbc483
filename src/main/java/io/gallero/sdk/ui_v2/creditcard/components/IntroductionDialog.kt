/*
 * Shows a bottom-sheet introduction to card scanning, built entirely from a
 * CreditCardScannerIntroScreenConfiguration. The sheet has an optional centered title with a
 * divider, then a scrollable area holding an illustration picked by the configured image type and
 * an optional explanation, then a fixed divider and a done button. The sheet reads whether it is
 * shown from the State passed in and never writes to that State. Both dismissing the sheet and
 * pressing the button call the same callback, so the caller must set the State to false to hide
 * it. A preview at the end renders it open inside a default theme.
 */
package io.gallero.sdk.ui_v2.creditcard.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.CompositionLocalProvider
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.R
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroCustomImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroOneSideImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroTwoSidesImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNoImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerIntroScreenConfiguration

/**
 * Creates intro dialog from [config]
 */
@Composable
internal fun CreditCardIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: CreditCardScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    // Reading showIntroDialog.value here makes a change to the State recompose the sheet. The
    // sheet color and the dismiss callback both come straight from the caller and the
    // configuration.
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top
        ) {
            // If the title is hidden, its divider is skipped too. The only divider left is then
            // the one above the button.
            if (config.title.visible) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The style is the theme's title typography passed through withShadow with the
                    // title configuration. TextOverflow.Visible lets long text draw past its
                    // bounds instead of being clipped or ellipsized.
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue,
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.title.withShadow(config.title),
                        overflow = TextOverflow.Visible
                    )
                }
                Spacer(
                    modifier = Modifier.height(1.dp).fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette())
                )
            }
            // weight(1f, fill = false) lets the list take the remaining height without being
            // stretched past its content. Long content then scrolls while the divider and button
            // below stay on screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .padding(horizontal = 16.dp)
            ) {
                item {
                    // The Box centers the chosen illustration horizontally. For CreditCardNoImage
                    // or any other image type, the when draws nothing and the Box stays empty.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        when (val image = config.image) {
                            is CreditCardIntroOneSideImage -> {
                                // In every image branch the 18 dp padding sits outside the 50–300
                                // dp height bounds, so each image slot is 86 to 336 dp tall.
                                // ContentScale.Inside shrinks a larger image to fit and never
                                // enlarges a smaller one.
                                AsyncImage(
                                    ImageRequest.Builder(LocalContext.current).data(R.drawable.card_front).build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }

                            is CreditCardIntroTwoSidesImage -> {
                                // This branch is the same as the one-side branch, except that it
                                // loads the drawable showing both card faces.
                                AsyncImage(
                                    ImageRequest.Builder(LocalContext.current).data(R.drawable.card_front_back).build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }

                            is CreditCardIntroCustomImage -> {
                                // The custom image loads from the configured URI. While it loads,
                                // a flat placeholder in the palette's outline color holds the
                                // slot. The annotation silences that lint check for this call.
                                @Suppress("AsyncImageUnusedImageLoaderChecker")
                                AsyncImage(
                                    ImageRequest.Builder(LocalContext.current).data(image.uri)
                                        .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb())).build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }

                            is CreditCardNoImage -> {
                            }
                            else -> {}
                        }
                    }
                }
                item {
                    // The spacers above and below sit inside the visibility check, so a hidden
                    // explanation adds no empty gap under the image.
                    if (config.explanation.visible) {
                        Spacer(modifier = Modifier.height(16.dp).fillMaxWidth())
                        // This uses the plain Text composable with start alignment, unlike the
                        // centered responsive title. Its style is the theme's body typography
                        // passed through withShadow with the explanation configuration.
                        Text(
                            text = config.explanation.textValue,
                            modifier = Modifier.fillMaxWidth(),
                            color = config.explanation.color.colorOrPalette(),
                            style = LocalGalleroTheme.current.typography.body.withShadow(config.explanation),
                            textAlign = TextAlign.Start
                        )
                        Spacer(modifier = Modifier.height(16.dp).fillMaxWidth())
                    }
                }
            }
            // This divider is drawn no matter whether the title is visible. It marks where the
            // scrolling area ends and the fixed button area begins.
            Spacer(
                modifier = Modifier.height(1.dp).fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette())
            )
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // heightIn(48.dp) sets only a minimum height, so the button can grow taller. Its
                // onClick is the same dismiss callback the sheet uses, so a button press and a
                // sheet dismissal behave the same way.
                GalleroButton(
                    modifier = Modifier.fillMaxWidth().heightIn(48.dp),
                    config = config.doneButton,
                    iconPainter = painterResource(id = R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss
                )
            }
        }
    }
}

/**
 * Renders the dialog on a Pixel 7 Pro frame with a white background so the sheet layout can be
 * checked in the IDE.
 */
@Preview(showBackground = true, device = Devices.PIXEL_7_PRO)
@Composable
private fun PageReorderPreviewPreview() {
    // The dialog reads LocalGalleroTheme.current, so the preview must provide a theme. A default
    // configuration shows the default content.
    CompositionLocalProvider(LocalGalleroTheme provides GalleroTheme(palette = Palette())) {
        // The remembered State starts as true so the sheet is shown. The empty dismiss callback
        // never sets it to false, so the preview cannot be closed from the dismiss callback.
        CreditCardIntroductionDialog(
            showIntroDialog = remember { mutableStateOf(true) },
            config = CreditCardScannerIntroScreenConfiguration(),
            onIntroDialogDismiss = {}
        )
    }
}
