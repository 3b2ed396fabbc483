/*
 * Renders the single-scan barcode result card in three states (result, error and loading) by
 * passing state-specific top and bottom slots into one shared skeleton. BarcodeInfoDialogSkeleton
 * lays out a padded top slot, then a 1dp divider and a fixed-height bottom slot. The result and
 * error variants let it drop the divider and bottom slot when both button configurations are
 * invisible, while the loading variant always keeps them for its progress row. Texts, colors,
 * visibility and shadows come from SingleScanningMode and BarcodeInfoMapping, and base text styles
 * come from LocalGalleroTheme.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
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
import dimens.Dimens
import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemErrorState
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Applied on all four sides of both the top slot and the bottom slot, so it also eats into the
 * fixed bottom-zone height.
 */
private val dialogPadding = 16.dp
private const val dialogSubtitleMaxLines = 5
/**
 * Shared by the barcode title, the error title and the loading message, each ellipsized after two
 * lines.
 */
private const val dialogTitleMaxLines = 2
private val imageSize = 70.dp
private val imageMargin = 16.dp
/**
 * Total height of the bottom slot including dialogPadding, so 72dp minus 16dp top and bottom
 * leaves 40dp for the buttons or progress row.
 */
private val bottomZoneHeight = 72.dp
private val bottomZoneDividerHeight = 1.dp
/**
 * One shape reused for the dialog clip, the barcode image, the image placeholders and the shimmer
 * bars, so their corner radii match.
 */
private val roundedCornersShape = RoundedCornerShape(Dimens.Corners.radius)
/**
 * The shimmer placeholder in ProgressTop stacks two bars of this height 4dp apart to stand in for
 * a two-line title.
 */
private val placeholderHeaderTextHeight = 22.dp
private val placeholderHeaderTextSpacer = 4.dp
private val placeholderTextHeight = 16.dp
private val titleSubtitleSpacer = 6.dp
private val progressSize = 21.dp
private val progressPadding = 6.dp
private val buttonSpacer = 8.dp

/**
 * Shows a scanned barcode's image, title and subtitle with cancel and submit buttons. The submit
 * button configuration goes into the skeleton's retryButton slot, where it is only read for the
 * visibility check that can hide the bottom zone.
 */
@Composable
fun BarcodeInfoDialog(
    modifier: Modifier = Modifier.fillMaxWidth(),
    useCase: SingleScanningMode,
    data: BarcodeFormattedData,
    closeClick: () -> Unit,
    submitClick: () -> Unit
) {
    BarcodeInfoDialogSkeleton(
        modifier = modifier,
        cancelButton = useCase.cancelButton,
        retryButton = useCase.submitButton,
        topContent = { mod -> TopBarcodeInfo(mod, useCase, data) },
        bottomContent = { mod -> BottomBarcodeInfo(mod, useCase, closeClick, submitClick) },
        dividerColor = useCase.dividerColor,
        canHideBottomZone = true
    )
}

/**
 * Error variant: the title and subtitle come from config.errorState, and the cancel and retry
 * buttons map to discardClick and retryClick. Like the result variant, it collapses to the top
 * slot alone when both error buttons are invisible.
 */
@Composable
fun BarcodeInfoDialogError(
    modifier: Modifier = Modifier.fillMaxWidth(),
    config: BarcodeInfoMapping,
    discardClick: () -> Unit,
    retryClick: () -> Unit
) {
    BarcodeInfoDialogSkeleton(
        modifier = modifier,
        cancelButton = config.errorState.cancelButton,
        retryButton = config.errorState.retryButton,
        topContent = { mod -> ErrorTop(mod, config) },
        bottomContent = { mod -> ErrorBottom(mod, config.errorState, discardClick, retryClick) },
        dividerColor = config.dividerColor,
        canHideBottomZone = true
    )
}

@Preview
@Composable
private fun BarcodeInfoDialogErrorPreview() {
    // The cast below assumes the default configuration's useCase is a SingleScanningMode, and it
    // throws at preview time if it is not.
    val configuration = BarcodeScannerScreenConfiguration()
    Box(
        modifier = Modifier.background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        BarcodeInfoDialogError(
            config = (configuration.useCase as SingleScanningMode).barcodeInfoMapping,
            discardClick = {},
            retryClick = {}
        )
    }
}

/**
 * Loading variant: a shimmer placeholder on top and a spinner with an optional message below.
 * Because canHideBottomZone is false, the skeleton's visibility check short-circuits, and the
 * error-state button configurations passed here never affect the layout. The divider color comes
 * from useCase.barcodeInfoMapping, while the message comes from config, so the two mappings can
 * differ.
 */
@Composable
fun BarcodeInfoDialogLoading(
    modifier: Modifier = Modifier.fillMaxWidth(),
    config: BarcodeInfoMapping,
    useCase: SingleScanningMode
) {
    BarcodeInfoDialogSkeleton(
        modifier = modifier,
        cancelButton = useCase.barcodeInfoMapping.errorState.cancelButton,
        retryButton = useCase.barcodeInfoMapping.errorState.retryButton,
        topContent = { mod -> ProgressTop(mod) },
        bottomContent = { mod -> ProgressBottom(mod, config) },
        dividerColor = useCase.barcodeInfoMapping.dividerColor,
        canHideBottomZone = false
    )
}

@Preview
@Composable
private fun BarcodeInfoDialogLoadingPreview() {
    Box(
        modifier = Modifier.background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        BarcodeInfoDialogLoading(
            config = (BarcodeScannerScreenConfiguration().useCase as SingleScanningMode).barcodeInfoMapping,
            useCase = SingleScanningMode()
        )
    }
}

@Preview
@Composable
private fun BarcodeInfoDialogPreview() {
    Box(
        modifier = Modifier.background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        BarcodeInfoDialog(
            useCase = SingleScanningMode(),
            data = barcodeFormattedData,
            closeClick = {},
            submitClick = {}
        )
    }
}

/**
 * Both buttons are invisible and BarcodeInfoDialog allows hiding, so the skeleton returns after
 * the top slot with no divider and no bottom row.
 */
@Preview
@Composable
private fun BarcodeInfoDialogPreviewNoButtons() {
    Box(
        modifier = Modifier.background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        BarcodeInfoDialog(
            useCase = SingleScanningMode().apply {
                submitButton.visible = false
                cancelButton.visible = false
            },
            data = barcodeFormattedData,
            closeClick = {},
            submitClick = {}
        )
    }
}

/**
 * Only one button is invisible, so the skeleton's hide condition fails and the divider and bottom
 * row still render.
 */
@Preview
@Composable
private fun BarcodeInfoDialogPreviewOneButton() {
    Box(
        modifier = Modifier.background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        BarcodeInfoDialog(
            useCase = SingleScanningMode().apply {
                submitButton.visible = true
                cancelButton.visible = false
            },
            data = barcodeFormattedData,
            closeClick = {},
            submitClick = {}
        )
    }
}

/**
 * Shared layout for all three variants, clipped to the rounded shape. The top slot always renders.
 * The divider and the bottom slot are skipped only when canHideBottomZone is true and both
 * cancelButton and retryButton are invisible; for example, visibilities false/true keep the bottom
 * zone.
 */
@Composable
private fun BarcodeInfoDialogSkeleton(
    modifier: Modifier = Modifier.fillMaxWidth(),
    cancelButton: ButtonConfiguration,
    retryButton: ButtonConfiguration,
    topContent: @Composable (Modifier) -> Unit,
    bottomContent: @Composable (Modifier) -> Unit,
    dividerColor: GalleroColor,
    canHideBottomZone: Boolean = false
) {
    Column(
        modifier = modifier.clip(roundedCornersShape),
    ) {
        // Each slot receives its own modifier, so the content composables decide where the padding
        // and size apply inside their own Row or Column.
        topContent(Modifier.fillMaxWidth().padding(dialogPadding))

        if (canHideBottomZone && !cancelButton.visible && !retryButton.visible) {
            // Column is an inline function, so this return leaves the whole skeleton composable,
            // not just the lambda, and nothing below it is emitted.
            return
        }

        Spacer(Modifier
            .fillMaxWidth()
            .height(bottomZoneDividerHeight)
            .background(dividerColor.colorOrPalette())
        )

        bottomContent(Modifier.height(bottomZoneHeight).fillMaxWidth().padding(dialogPadding))
    }
}

/**
 * Two equally weighted buttons separated by an 8dp gap: cancel on the left calls closeClick, and
 * submit on the right calls submitClick.
 */
@Composable
private fun BottomBarcodeInfo(
    modifier: Modifier,
    useCase: SingleScanningMode,
    closeClick: () -> Unit,
    submitClick: () -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        GalleroButton(
            modifier = Modifier.weight(1f).height(48.dp),
            config = useCase.cancelButton,
            onClick = closeClick
        )
        Spacer(Modifier.width(buttonSpacer))
        GalleroButton(
            modifier = Modifier.weight(1f).height(48.dp),
            config = useCase.submitButton,
            onClick = submitClick
        )
    }
}

/**
 * Mirrors BottomBarcodeInfo with the error-state buttons; only the right-hand retry button carries
 * the retry icon.
 */
@Composable
private fun ErrorBottom(
    modifier: Modifier,
    config: BarcodeItemErrorState,
    discardClick: () -> Unit,
    retryClick: () -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        GalleroButton(
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            config = config.cancelButton,
            onClick = discardClick
        )

        Spacer(Modifier.width(buttonSpacer))

        GalleroButton(
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            config = config.retryButton,
            iconPainter = painterResource(R.drawable.ic_retry),
            onClick = retryClick
        )
    }
}

/**
 * Title and subtitle are centered and each is shown only if its own visible flag is set. Their
 * texts come from textValue on the error-state configuration, not from scan data.
 */
@Composable
private fun ErrorTop(
    modifier: Modifier,
    config: BarcodeInfoMapping
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (config.errorState.title.visible) {
            val title = config.errorState.title.textValue

            Text(
                text = title,
                color = config.errorState.title.color.colorOrPalette(),
                style = LocalGalleroTheme.current.typography.title.withShadow(config.errorState.title),
                textAlign = TextAlign.Center,
                maxLines = dialogTitleMaxLines,
                overflow = TextOverflow.Ellipsis
            )
        }

        // This 6dp gap is emitted even when the title or subtitle is hidden, unlike
        // TopBarcodeInfo, which adds its gap only with a visible subtitle.
        Spacer(Modifier.height(titleSubtitleSpacer))

        if (config.errorState.subtitle.visible) {
            val subtitle = config.errorState.subtitle.textValue

            Text(
                text = subtitle,
                color = config.errorState.subtitle.color.colorOrPalette(),
                style = LocalGalleroTheme.current.typography.subtitle.withShadow(config.errorState.subtitle),
                textAlign = TextAlign.Center,
                maxLines = dialogSubtitleMaxLines,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * The spinner is always drawn, tinted with the loading message's color even when the message
 * itself is hidden. The 6dp spacer and the text are added only for a visible message.
 */
@Composable
private fun ProgressBottom(
    modifier:  Modifier,
    config: BarcodeInfoMapping
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(progressSize),
            color = config.loadingMessage.color.colorOrPalette(),
        )

        if (config.loadingMessage.visible) {
            Spacer(Modifier.width(progressPadding))

            val message = config.loadingMessage.textValue

            Text(
                text = message,
                color = config.loadingMessage.color.colorOrPalette(),
                style = LocalGalleroTheme.current.typography.caption.withShadow(config.loadingMessage),
                maxLines = dialogTitleMaxLines,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Shimmer skeleton laid out to match TopBarcodeInfo: a 70dp square, a 16dp gap, two full-width
 * 22dp bars 4dp apart, a 6dp gap and a 16dp bar at 30% of the column width. Every block is painted
 * with the animated brush built from the outline palette color.
 */
@Composable
private fun ProgressTop(modifier: Modifier) {
    val gradientColor = paletteColor { sbColorOutline }

    ShimmerAnimation(gradientColor) { brush ->
        Row(
            modifier = modifier
        ) {
            Box(
                modifier = Modifier
                    .size(imageSize)
                    .clip(roundedCornersShape)
                    .background(brush)
            )

            Spacer(Modifier.width(imageMargin))

            Column(Modifier.weight(1f)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(placeholderHeaderTextHeight)
                        .clip(roundedCornersShape)
                        .background(brush)
                )

                Spacer(Modifier.height(placeholderHeaderTextSpacer))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(placeholderHeaderTextHeight)
                        .clip(roundedCornersShape)
                        .background(brush)
                )

                Spacer(Modifier.height(titleSubtitleSpacer))

                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.3f)
                        .height(placeholderTextHeight)
                        .clip(roundedCornersShape)
                        .background(brush)
                )
            }
        }
    }
}

/**
 * Builds the image and text row for the result variant. The image slot appears only if
 * barcodeImageVisible is set, but the 16dp imageMargin spacer after it is always added, so the
 * text column keeps that indent even without an image.
 */
@Composable
private fun TopBarcodeInfo(
    modifier: Modifier,
    useCase: SingleScanningMode,
    barcodeFormattedData: BarcodeFormattedData
) {
    Row(
        modifier = modifier
    ) {
        if (useCase.barcodeImageVisible) {
            // The first matching branch wins, so the three cases are exclusive.
            when {
                // Any non-null, non-empty string other than the literal "BARCODE_IMAGE" is handed
                // to Coil as the image source. A faded outline-colored drawable shows while it
                // loads, and the result is center-cropped into the 70dp square.
                barcodeFormattedData.barcodeImage.isNullOrEmpty().not() && barcodeFormattedData.barcodeImage != "BARCODE_IMAGE" -> {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(barcodeFormattedData.barcodeImage)
                            .placeholder(
                                ColorDrawable(
                                    paletteColor { sbColorOutline }
                                        .copy(alpha = 0.9f)
                                        .toArgb()
                                )
                            )
                            .build(),
                        contentDescription = null,
                        modifier = Modifier.size(imageSize).clip(roundedCornersShape),
                        contentScale = ContentScale.Crop
                    )
                }
                // The "BARCODE_IMAGE" marker means the picture is the in-memory bitmap rather than
                // a loadable source. It is converted with asImageBitmap and drawn directly.
                barcodeFormattedData.barcodeImage == "BARCODE_IMAGE" && barcodeFormattedData.barcodeImageBitmap != null -> {
                    val image = barcodeFormattedData.barcodeImageBitmap.asImageBitmap()
                    Image(
                        bitmap = image,
                        contentDescription = null,
                        modifier = Modifier.size(imageSize).clip(roundedCornersShape),
                        contentScale = ContentScale.Crop
                    )
                }
                else -> {
                    // Reached for a null or empty image string, or for the marker without a
                    // bitmap, and it keeps the 70dp slot as a plain surface-colored square so the
                    // text does not shift.
                    Box(
                        modifier = Modifier
                            .size(imageSize)
                            .clip(roundedCornersShape)
                            .background(paletteColor { sbColorSurfaceLow }, roundedCornersShape)
                    )
                }
            }

            // With the image shown, this adds nothing to the imageMargin spacer below: the gap before
            // the text is 16dp, as in the placeholder. With the image hidden, only the 16dp imageMargin remains.
            Spacer(Modifier
                .width(0.dp))
        }

        Spacer(Modifier.width(imageMargin))

        // weight(1f) gives the text column all width left after the image and margin, so long text
        // wraps or ellipsizes instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            if (useCase.barcodeTitle.visible) {
                // The text comes from the scan data, while visibility, color and shadow come from
                // the use-case configuration.
                val title = barcodeFormattedData.title

                Text(
                    text = title,
                    color = useCase.barcodeTitle.color.colorOrPalette(),
                    style = LocalGalleroTheme.current.typography.title.withShadow(useCase.barcodeTitle),
                    maxLines = dialogTitleMaxLines,
                    overflow = TextOverflow.Ellipsis
                )
            }

            if (useCase.barcodeSubtitle.visible) {
                // The gap sits inside the visibility check, so a hidden subtitle leaves no
                // trailing 6dp space under the title.
                Spacer(Modifier.height(titleSubtitleSpacer))

                val subtitle = barcodeFormattedData.subtitle

                Text(
                    text = subtitle,
                    color = useCase.barcodeSubtitle.color.colorOrPalette(),
                    style = LocalGalleroTheme.current.typography.subtitle.withShadow(useCase.barcodeSubtitle),
                    maxLines = dialogSubtitleMaxLines,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Sample data shared by the result previews. It is passed positionally, so its field assignment
 * follows the order of BarcodeFormattedData's constructor parameters, and it supplies no bitmap.
 */
private val barcodeFormattedData = BarcodeFormattedData(
    "uid",
    "Very important barcode",
    "Some not very long barcode text",
    "https://www.google.com/images/branding/googlelogo/1x/googlelogo_color_272x92dp.png",
    null,
)
