/*
 * Shows a bottom sheet that introduces the document camera, built entirely from an
 * IntroductionScreenConfiguration. The sheet stacks a drag handle, a header with a centered title
 * and a done button at the end, a divider, and a scrollable list holding an optional subtitle
 * followed by an image and text for each configured entry. The caller's State<Boolean> decides
 * whether the sheet shows. The done button and a sheet dismissal both call the same
 * onIntroDialogDismiss, so the caller must flip that state to hide it. The header measures the
 * button and title after layout and feeds those widths back into the next composition to keep the
 * title clear of the button.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import coil.compose.AsyncImage
import coil.request.ImageRequest
import dimens.Dimens
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.BottomSheetHandle
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CheckIntroImage
import io.gallero.sdk.ui_v2.document.configuration.CreditCardIntroImage
import io.gallero.sdk.ui_v2.document.configuration.CustomImage
import io.gallero.sdk.ui_v2.document.configuration.DocumentIntroImage
import io.gallero.sdk.ui_v2.document.configuration.IdCardIntroImage
import io.gallero.sdk.ui_v2.document.configuration.IntroductionScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.MedicalCertificateIntroImage
import io.gallero.sdk.ui_v2.document.configuration.NoIntroImage
import io.gallero.sdk.ui_v2.document.configuration.ReceiptsIntroImage
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * Colours resolve through colorOrPalette, and text styles come from LocalGalleroTheme typography
 * with the shadow settings of the matching config element.
 */
@Composable
fun CameraIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: IntroductionScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    // Reading showIntroDialog.value here subscribes this composable to the state, so the sheet
    // hides as soon as the caller sets the state to false in onIntroDialogDismiss.
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(false, true, false, false),
        ) {
            BottomSheetHandle(config.handlerColor.colorOrPalette())

            // maxWidth inside this scope is the header width left after the 16dp horizontal
            // padding, and it is the base for the title's width limit and offset.
            BoxWithConstraints(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 12.dp)
                .padding(horizontal = 16.dp)) {

                val availableWidth = maxWidth
                val density = LocalDensity.current
                // Both widths start at 0dp, so on the first pass the title is laid out as if there
                // were no button. Once onGloballyPositioned writes the real widths, the state
                // change recomposes the header with them.
                var buttonWidth by remember { mutableStateOf(0.dp) }
                var textWidth by remember { mutableStateOf(0.dp) }
                if (config.title.visible) {

                    // The title may be at most availableWidth - buttonWidth - 8dp wide. The offset
                    // then moves it left by any overlap with the button plus an 8dp gap. Example:
                    // availableWidth 360dp, button 100dp, title 200dp gives a right margin of
                    // (360-200)/2 = 80dp, so it shifts by 8+100-80 = 28dp. A 100dp title has a
                    // 130dp margin, so the max(0.dp, …) keeps it unshifted.
                    GalleroResponsiveText(
                        modifier = Modifier
                            .widthIn(max = availableWidth - buttonWidth - 8.dp)
                            .align(Alignment.Center)
                            .onGloballyPositioned {
                                // it.size.width is in pixels and is converted to dp with the
                                // current density, so it can be compared with availableWidth.
                                textWidth = with(density) { it.size.width.toDp() }
                            }
                            // shift the centered title so that it does not overlap the done button
                            .offset(x = -max(0.dp, 8.dp + buttonWidth - (availableWidth - textWidth) / 2)),
                        text = config.title.textValue,
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.title.withShadow(config.title),
                        overflow = TextOverflow.Visible,
                    )
                }

                // The done button sits at the end edge and is capped at 110dp wide. Its horizontal
                // content padding is cut to 4dp, while the default Material vertical padding is
                // kept.
                GalleroButton(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .widthIn(max = 110.dp)
                        .align(Alignment.CenterEnd)
                        .onGloballyPositioned {
                            // The measured width narrows and shifts the title. mutableStateOf
                            // compares values by equality, so reporting an unchanged width after a
                            // relayout does not recompose again.
                            buttonWidth = with(density) { it.size.width.toDp() }
                        },
                    config = config.topBarDoneButton,
                    contentPadding = PaddingValues(
                        start = 4.dp,
                        top = ButtonDefaults.ContentPadding.calculateTopPadding(),
                        end = 4.dp,
                        bottom = ButtonDefaults.ContentPadding.calculateBottomPadding(),
                    ),
                    onClick = onIntroDialogDismiss,
                )
            }

            // A 1dp full-width divider in dividerColor separates the header from the scrolling
            // content.
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette()),
            )

            // weight(1f, fill = false) lets the list use the sheet's remaining height without
            // being forced to fill it. Short content keeps the sheet compact, and longer content
            // scrolls inside the list.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 16.dp),
            ) {

                // The subtitle and the 12dp gap after it are added only when the subtitle is
                // visible, so a hidden subtitle leaves no extra space above the entries.
                if (config.subtitle.visible) {
                    item {
                        Text(
                            text = config.subtitle.textValue,
                            modifier = Modifier.fillMaxWidth(),
                            color = config.subtitle.color.colorOrPalette(),
                            textAlign = TextAlign.Center,
                            style = LocalGalleroTheme.current.typography.subtitle.withShadow(config.subtitle),
                        )
                    }
                    item {
                        Row {
                            Spacer(modifier = Modifier.height(12.dp))
                        }
                    }
                }

                // Each entry in config.items becomes one lazy item. Its image is picked by the
                // image's type and drawn first, then its optional text.
                items(config.items) { entry ->
                    when (val image = entry.image) {

                        is CustomImage -> {
                            // A custom image is loaded by Coil from image.uri, showing the outline
                            // palette colour until it arrives. After 18dp padding its height is
                            // held between 50dp and 300dp, and FillWidth scales it to the
                            // available width.
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(image.uri)
                                    .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(18.dp)
                                    .heightIn(min = 50.dp, max = 300.dp)
                                    .clip(RoundedCornerShape(Dimens.Corners.image)),
                                contentScale = ContentScale.FillWidth,
                            )
                            // A 16dp gap follows any shown image. NoIntroImage gets no image and
                            // no gap.
                            Spacer(modifier = Modifier.height(16.dp).fillMaxWidth())
                        }

                        is NoIntroImage -> { // do not show any image
                        }

                        else -> {
                            // Each built-in image type maps to its bundled drawable, and any other
                            // type falls back to the generic placeholder_img.
                            val drawableDefaultPlaceHolder = when (image) {
                                is CheckIntroImage -> R.drawable.check_placeholder_img
                                is CreditCardIntroImage -> R.drawable.creditcards_placeholder_img
                                is DocumentIntroImage -> R.drawable.documents_placeholder_img
                                is IdCardIntroImage -> R.drawable.idcards_placeholder_img
                                is MedicalCertificateIntroImage -> R.drawable.medicalcerts_placeholder_img
                                is ReceiptsIntroImage -> R.drawable.receipts_placeholder_img
                                else -> R.drawable.placeholder_img
                            }
                            // The Box clips the bundled illustration to the image corner radius.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(Dimens.Corners.image))
                            ) {
                                // The drawable resource id goes through Coil like a custom image.
                                // ContentScale.Inside only shrinks the drawable to fit and never
                                // enlarges it.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(drawableDefaultPlaceHolder)
                                        .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                )
                            }
                            Spacer(modifier = Modifier.height(16.dp).fillMaxWidth())
                        }
                    }
                    // The text and its 4dp gap appear only when visible, so an entry with
                    // NoIntroImage and hidden text adds an empty item.
                    if (entry.text.visible) {
                        Text(
                            text = entry.text.textValue,
                            color = entry.text.color.colorOrPalette(),
                            style = LocalGalleroTheme.current.typography.body.withShadow(entry.text),
                        )

                        Spacer(
                            modifier = Modifier
                                .height(4.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the dialog already open with a default IntroductionScreenConfiguration inside the
 * document preview wrapper.
 */
@Preview(device = Devices.PIXEL_7_PRO, showBackground = true)
@Composable
private fun PageReorderPreviewPreview() {
    GalleroDocumentPreview {
        // The remembered true state keeps the preview sheet shown, and the empty dismiss lambda
        // means nothing can close it.
        CameraIntroductionDialog(
            showIntroDialog = remember { mutableStateOf(true) },
            config = IntroductionScreenConfiguration(),
            onIntroDialogDismiss = {},
        )
    }
}
