/*
 * Shows the MRZ scanner's introduction as a modal bottom sheet, with every color, text, the image
 * choice and the button taken from a MrzScannerIntroScreenConfiguration. Inside the sheet a Column
 * stacks a handle, an optional title with a divider, a scrollable list holding the image and
 * explanation, and then a divider and a done button that sit below the list and do not scroll. The
 * caller owns visibility through the State it passes in, and the dialog never writes it.
 * Dismissing the sheet and tapping the button both call the same onIntroDialogDismiss callback.
 * Two previews render the dialog, one with sample texts and a custom image and one with the
 * default configuration.
 */
package io.gallero.sdk.ui_v2.mrz.components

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
import androidx.compose.runtime.saveable.rememberSaveable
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
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.BottomSheetHandle
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.mrz.R
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroCustomImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroDefaultImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroNoImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerIntroScreenConfiguration
import io.gallero.sdk.ui_v2.common.StyledText

/**
 * Reading showIntroDialog.value here subscribes this composable to the caller's state, so when the
 * caller changes the flag the sheet recomposes with the new visibility. The dialog only reports
 * dismissal through onIntroDialogDismiss and leaves it to the caller to change the flag.
 */
@Composable
fun MrzIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: MrzScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit
) {
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        onDismiss = onIntroDialogDismiss,
        sheetColor = config.backgroundColor.colorOrPalette()
    ) {
        // Top, start and end are passed as excluded, so only the remaining edge gets whatever
        // inset safeContentArea applies by default.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(includeTop = false, includeStart = false, includeEnd = false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BottomSheetHandle(config.handlerColor.colorOrPalette())
            // When the title is hidden, its divider is skipped as well, and the scrollable list
            // follows the handle directly.
            if (config.title.visible) {
                // dialog title and divider
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Base typography comes from LocalGalleroTheme, so a theme must be provided
                    // above this dialog, and withShadow then adjusts it using the title's
                    // StyledText.
                    val scallingTextStyle = LocalGalleroTheme.current.typography.title.withShadow(
                        config.title
                    )
                    // The text is wrapped to its own size inside a TopStart box, so a short title
                    // sits at the start edge. Center alignment only affects how the lines of a
                    // wrapped, multi-line title line up with each other.
                    GalleroResponsiveText(
                        text = config.title.textValue,
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = scallingTextStyle,
                        overflow = TextOverflow.Visible,
                        modifier = Modifier.wrapContentSize()
                    )
                }
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette())
                )
            }

            // the following part is scrollable
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .padding(horizontal = 16.dp),
            ) {
                // weight(1f, fill = false) on the list lets it take at most the height left after
                // the handle, the title and the fixed button, but shrink to its content when that
                // is shorter. Long content therefore scrolls while the button stays visible. This
                // first item holds the optional image.
                item {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Each image variant maps to one branch. The default variant loads a
                        // bundled drawable, the custom variant loads its uri, and the no-image
                        // variant leaves the box empty, so the item takes no height.
                        when (val image = config.image) {
                            is MrzIntroDefaultImage -> {
                                // Inside a lazy list the vertical constraint is unbounded, so
                                // fillMaxSize only fills the width. heightIn then bounds the
                                // height to between 50dp and 300dp, with 18dp of padding inside
                                // that area. With ContentScale.FillWidth, a tall image is scaled
                                // to the width and its height is cut off at 300dp.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(R.drawable.mrz_intro_image)
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.FillWidth
                                )
                            }

                            is MrzIntroCustomImage -> {
                                // While image.uri loads, Coil shows a flat placeholder in the
                                // palette's sbColorOutline color. toArgb converts the Compose
                                // Color into the Android int that ColorDrawable needs.
                                AsyncImage(
                                    model = ImageRequest.Builder(context = LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(
                                            ColorDrawable(
                                                paletteColor { sbColorOutline }.toArgb()
                                            )
                                        )
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.FillWidth
                                )
                            }

                            // no image is needed
                            is MrzIntroNoImage -> {}

                            //Should never happen
                            else -> {}
                        }
                    }
                }
                // The explanation and the 16dp spacers above and below it appear only when the
                // explanation is visible; otherwise this item emits nothing.
                item {
                    if (config.explanation.visible) {
                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                                .fillMaxWidth(),
                        )
                        // Like the title, this style comes from the theme's body typography and is
                        // then adjusted by withShadow using the explanation's StyledText.
                        val explanationTextStyle = LocalGalleroTheme.current.typography.body.withShadow(
                            config.explanation
                        )

                        Text(
                            text = config.explanation.textValue,
                            style = explanationTextStyle,
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                                .fillMaxWidth(),
                        )
                    }
                }
            }

            //For fixed Button
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette())
            )
            // This box sits outside the list, so the button keeps its place below the divider
            // whatever the list's scroll position. Its 20dp vertical padding plus the button's
            // 48dp minimum height set the footer to at least 88dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The text and style come from config.doneButton, with a fixed chevron icon. The
                // click calls the same callback as sheet dismissal, so the caller sees the same
                // callback for a tap on the button as for a dismissal of the sheet.
                GalleroButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    config = config.doneButton,
                    iconPainter = painterResource(id = R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss
                )
            }
        }
    }

}

/**
 * The state starts as true so the sheet renders open. Title and explanation are set visible with
 * sample texts, and a custom image is given so that the uri branch with its outline-colored
 * placeholder is the one composed.
 */
@Preview(device = Devices.PIXEL_7_PRO, showBackground = true)
@Composable
private fun PageReorderPreviewPreview() {
    // Theme values are provided here because the dialog reads LocalGalleroTheme.current for
    // typography and colors.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            Palette()
        )
    ) {
        MrzIntroductionDialog(
            showIntroDialog = rememberSaveable { mutableStateOf(true) },
            config = MrzScannerIntroScreenConfiguration(
                title = StyledText(
                    visible = true,
                    text = "Data Privacy",
                ),
                explanation = StyledText(
                    visible = true,
                    text = "The document and data scans are processed only locally and so secure. We do not send any information to our cloud."
                ),
                image = MrzIntroCustomImage("https://images.example/intro-image"),
            ),
            onIntroDialogDismiss = {}
        )
    }
}

private val introductionDialogContent: @Composable () -> Unit = {
    val showDialog = remember { mutableStateOf(true) }
    MrzIntroductionDialog(
        showIntroDialog = showDialog,
        config = MrzScannerIntroScreenConfiguration(),
        onIntroDialogDismiss = {}
    )
}
