/*
 * Draws one row of a scanned-barcode list, a shimmering placeholder row of the same size, and the
 * minus/count/plus stepper that a row embeds when manual count change is on. BarcodeListCell takes
 * its look from the sheet configuration and its content from the formatted barcode data. It hands
 * the item's uuid back through the plus, minus and count callbacks and keeps no state of its own,
 * so the caller must change the count and recompose. The manualCountChangeEnabled flag sizes the
 * real and placeholder rows the same way, so swapping one for the other keeps row heights steady.
 * The private previews cover each enabled state of the stepper and both row layouts.
 */
package io.gallero.sdk.ui_v2.barcode.components

import dimens.Dimens
import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.theme.getLocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.R

@Composable
fun BarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    showCounter: Boolean,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    barcodeFormattedData: BarcodeFormattedData,
    onPlusClick: (uuid: String) -> Unit,
    onMinusClick: (uuid: String) -> Unit,
    onCountClick: (uuid: String) -> Unit,
) {
    val minHeight = if (manualCountChangeEnabled) 114.dp else 74.dp
    // The minimum height is the image size plus 16dp padding above and below: 82 + 32 = 114dp with
    // manual count change, and 42 + 32 = 74dp without it.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = minHeight),
        color = config.sheetColor.colorOrPalette(),
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
        ) {
            val context = LocalContext.current
            // The same size also sets the height of the badge box further down, so the "x" badge
            // lines up with the bottom of the image.
            val imageSize = if (manualCountChangeEnabled) 82.dp else 42.dp

            if (config.barcodeItemImageVisible) {
                // The first branch loads any non-empty string other than "BARCODE_IMAGE" through
                // Coil. The second branch draws the in-memory bitmap when the string is exactly
                // "BARCODE_IMAGE" and a bitmap is present. Null, empty, or "BARCODE_IMAGE" without
                // a bitmap fall through to a plain box.
                when {
                    !barcodeFormattedData.barcodeImage.isNullOrEmpty() && barcodeFormattedData.barcodeImage != "BARCODE_IMAGE" -> {
                        // While Coil is loading, the placeholder drawable fills the clipped square
                        // with the outline palette colour, so the slot never shows empty during
                        // the load.
                        AsyncImage(
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Dimens.Sheet.cornerRadius)),
                            model = ImageRequest.Builder(context)
                                .data(barcodeFormattedData.barcodeImage)
                                .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                .build(),
                            contentDescription = null,
                            contentScale = ContentScale.Fit,
                        )
                    }
                    // The branch condition has already checked barcodeImageBitmap for null before
                    // the non-null assertion below converts it for Compose.
                    barcodeFormattedData.barcodeImage == "BARCODE_IMAGE" && barcodeFormattedData.barcodeImageBitmap != null -> {
                        Image(
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Dimens.Sheet.cornerRadius)),
                            bitmap = barcodeFormattedData.barcodeImageBitmap!!.asImageBitmap(),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    }
                    else -> {
                        // This fallback box keeps the same size and rounded shape as a real image,
                        // so the text column starts at the same x position in every row.
                        Box(
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Dimens.Sheet.cornerRadius))
                                .background(
                                    paletteColor { sbColorOutline },
                                    RoundedCornerShape(Dimens.Sheet.cornerRadius)
                                )
                        )
                    }
                }

                // The gap exists only when an image is shown; otherwise the text starts right at
                // the 16dp row padding.
                Spacer(modifier = Modifier.width(16.dp))
            }

            // weight(1f) gives the column whatever width is left after the image and the badge.
            // Long titles are therefore ellipsized to one line instead of pushing the badge out of
            // the row.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                if (config.barcodeItemTitle.visible) {
                    Text(
                        text = barcodeFormattedData.title,
                        color = config.barcodeItemTitle.color.colorOrPalette(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = getLocalGalleroTheme().current.typography.title.withShadow(config.barcodeItemTitle)
                    )
                    // This 4dp gap follows only a visible title, so a subtitle shown alone sits at
                    // the top of the column.
                    Spacer(modifier = Modifier.height(4.dp))
                }
                if (config.barcodeItemSubtitle.visible) {
                    Text(
                        text = barcodeFormattedData.subtitle,
                        color = config.barcodeItemSubtitle.color.colorOrPalette(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = getLocalGalleroTheme().current.typography.subtitle.withShadow(config.barcodeItemSubtitle)
                    )
                }
                // The 6dp spacer and the stepper appear together, so a row without manual counting
                // has no extra bottom gap.
                if (manualCountChangeEnabled) {
                    Spacer(modifier = Modifier.height(6.dp))
                    // requestedCount is not passed here, so it keeps its Int.MAX_VALUE default. In
                    // that mode minus stops at a count of 1 and plus stays enabled.
                    BarcodeListItemCounter(
                        manualCountChangeColor = manualCountChangeColor,
                        manualCountOutlineColor = config.manualCountOutlineColor,
                        count = barcodeFormattedData.count,
                        uuid = barcodeFormattedData.uuid,
                        onPlusClick = onPlusClick,
                        onMinusClick = onMinusClick,
                        onCountClick = onCountClick,
                    )
                }
            }

            // The badge prints the count after an "x", so a count of 99 shows "x99". It reuses the
            // title colour and the title's shadow settings.
            if (showCounter) {
                // BottomCenter alignment inside an image-high box places the badge level with the
                // image's lower edge instead of the row's top.
                Box(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 6.dp)
                        .height(imageSize),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    Text(
                        text = "x${barcodeFormattedData.count}",
                        color = config.barcodeItemTitle.color.colorOrPalette(),
                        maxLines = 1,
                        style = getLocalGalleroTheme().current.typography.badge.withShadow(config.barcodeItemTitle)
                    )
                }
            }
        }
    }
}

/**
 * Stateless stepper that shows count between a minus and a plus button and reports every tap with
 * the item's uuid. requestedCount is the upper bound for plus; the default Int.MAX_VALUE means
 * there is no bound and also raises the minus floor from 0 to 1. With requestedCount 5, counts 0
 * to 4 allow plus and counts 1 to 5 allow minus.
 */
@Composable
fun BarcodeListItemCounter(
    modifier: Modifier = Modifier,
    manualCountChangeColor: GalleroColor,
    manualCountOutlineColor: GalleroColor,
    count: Int,
    requestedCount: Int = Int.MAX_VALUE,
    uuid: String,
    onPlusClick: (uuid: String) -> Unit,
    onMinusClick: (uuid: String) -> Unit,
    onCountClick: (uuid: String) -> Unit,
) {
    // IntrinsicSize.Min bounds the row to its tallest child, the 40dp buttons, so the
    // fillMaxHeight dividers stretch to that height rather than to the parent. The border draws
    // one rounded outline around all three parts.
    Row(
        modifier = modifier
            .height(IntrinsicSize.Min)
            .border(
                1.dp,
                manualCountOutlineColor.colorOrPalette(),
                RoundedCornerShape(Dimens.Sheet.cornerRadius)
            ),
    ) {
        val countTextColor = manualCountChangeColor.colorOrPalette()
        // Without a requested count the count may not drop below 1
        val minusEnabled = if (requestedCount == Int.MAX_VALUE) count > 1 else count > 0

        // onClick is remembered with the callback and uuid as keys, so one lambda instance is
        // reused across recompositions and rebuilt only when either changes. The alpha drops the
        // whole button to 30% when disabled, because the tint below is the same in both states.
        IconButton(
            enabled = minusEnabled,
            modifier = Modifier
                .size(40.dp)
                .alpha(if (minusEnabled) 1.0f else 0.3f)
                .semantics { role = Role.Button },
            onClick = remember(onMinusClick, uuid) {
                {
                    onMinusClick(uuid)
                }
            }
        ) {
            Icon(
                painter = painterResource(id = R.drawable.baseline_remove_24),
                contentDescription = null,
                tint = countTextColor,
            )
        }

        // This 1dp divider is coloured like the outline border, so it reads as part of the same
        // frame between minus and count.
        Divider(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight(),
            color = manualCountOutlineColor.colorOrPalette(),
        )

        // Padding comes before clickable, so the 8dp side margins are outside the tap area. The
        // 40dp minimum keeps the count's tap target as large as the buttons even for a single
        // digit.
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .semantics { role = Role.Button }
                .fillMaxHeight()
                .defaultMinSize(minWidth = 40.dp, minHeight = 40.dp)
                .clickable(onClick = remember(onCountClick, uuid) {
                    { onCountClick(uuid) }
                }),
            contentAlignment = Alignment.Center
        ) {
            // The count is shown as a plain number, for example 3 becomes "3", centred in a single
            // line.
            Text(
                text = count.toString(),
                modifier = Modifier,
                style = getLocalGalleroTheme().current.typography.counter,
                color = countTextColor,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }

        Divider(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight(),
            color = manualCountOutlineColor.colorOrPalette(),
        )

        // Plus is enabled while count < requestedCount: with requestedCount 5, a count of 4 allows
        // plus and a count of 5 disables it. With the default bound it disables only at
        // Int.MAX_VALUE.
        IconButton(
            modifier = Modifier
                .size(40.dp)
                .alpha(if (count < requestedCount) 1.0f else 0.3f)
                .semantics { role = Role.Button },
            enabled = count < requestedCount,
            onClick = remember(onPlusClick, uuid) {
                {
                    onPlusClick(uuid)
                }
            }
        ) {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
                tint = countTextColor,
            )
        }
    }
}

/**
 * Mirrors BarcodeListCell's padding, minimum heights and image size, so it can stand in for a row
 * without a jump in layout. Unlike the real row, it centres its content vertically.
 */
@Composable
fun PlaceholderBarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    manualCountChangeEnabled: Boolean,
) {
    val minHeight = if (manualCountChangeEnabled) 114.dp else 74.dp
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = minHeight),
        color = config.sheetColor.colorOrPalette(),
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val imageSize = if (manualCountChangeEnabled) 82.dp else 42.dp
            if (config.barcodeItemImageVisible) {
                // The shimmer is drawn only when the real row would show an image, and it uses the
                // same outline colour as the image placeholder.
                ShimmerAnimation(paletteColor { sbColorOutline }) {
                    Box(
                        modifier = Modifier
                            .size(imageSize)
                            .clip(RoundedCornerShape(Dimens.Sheet.cornerRadius))
                    )
                }
                Spacer(Modifier.width(16.dp))
            }

            // The text-line size is 40dp without manual count change and 0dp with it. It goes to
            // the content builder together with the image size, config and flag.
            val textLineSize = if (!manualCountChangeEnabled) 40.dp else 0.dp
            ShimmerAnimation(paletteColor { sbColorOutline }) {
                // The shimmer content's lambda argument is forwarded unchanged to the function
                // that PlaceholderBarcodeListCellContent returns.
                PlaceholderBarcodeListCellContent(textLineSize, imageSize, config, manualCountChangeEnabled).invoke(it)
            }
        }
    }
}

/**
 * Every case uses requestedCount 5. Count 3 and count 1 enable both buttons, count 0 disables
 * minus, and count 5 disables plus.
 */
@Preview(name = "Cell counter", showBackground = true)
@Composable
private fun barcodeListCellCounterPreview() {
    Column(
        modifier = Modifier
            .padding(16.dp),
    ) {
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 3,
            requestedCount = 5,
            uuid = "uuid-1234",
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 1,
            requestedCount = 5,
            uuid = "uuid-1234",
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 0,
            requestedCount = 5,
            uuid = "uuid-1234",
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 5,
            requestedCount = 5,
            uuid = "uuid-1234",
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )
    }
}

/**
 * Without requestedCount, count 3 enables both buttons and count 1 disables minus. Count 5 still
 * allows plus because there is no upper bound.
 */
@Preview(name = "Cell counter", showBackground = true)
@Composable
private fun barcodeListCellCounterUnrequestedPreview() {
    Column(
        modifier = Modifier
            .padding(16.dp),
    ) {
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 3,
            uuid = "uuid-1234",
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 1,
            uuid = "uuid-1234",
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 5,
            uuid = "uuid-1234",
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )
    }
}

/**
 * The 114dp preview height matches the manual-mode minimum row height.
 */
@Preview(heightDp = 114, name = "Cell - manual", showBackground = true, widthDp = 360)
@Composable
private fun barcodeListCellManualPreview() {
    // The configuration is remembered so it is built only once, and the cast below holds because
    // useCase is assigned a MultipleScanningMode right here.
    val configuration = remember { BarcodeScannerScreenConfiguration().apply {
        useCase = MultipleScanningMode().apply {
            sheetContent.manualCountChangeEnabled = true
        }
    } }
    // With count 1 and no requested count, the stepper shows minus disabled, and the badge reads
    // "x1".
    BarcodeListCell(
        config = (configuration.useCase as MultipleScanningMode).sheetContent,
        showCounter = true,
        manualCountChangeEnabled = true,
        manualCountChangeColor = GalleroColor(Color.Red),
        barcodeFormattedData = BarcodeFormattedData(
            "",
            "http://www.dpp.cz v=11&q=tBNQnv=dfsd5436fc...",
            "QRCode",
            " ",
            count = 1,
        ),
        onPlusClick = { },
        onMinusClick = { },
        onCountClick = { },
    )
}

/**
 * The 74dp preview height matches the minimum row height without manual count change.
 */
@Preview(heightDp = 74, name = "Cell - not manual", showBackground = true, widthDp = 360)
@Composable
private fun barcodeListCellNotManualPreview() {
    val configuration = remember { BarcodeScannerScreenConfiguration().apply {
        useCase = MultipleScanningMode().apply {
            sheetContent.manualCountChangeEnabled = false
        }
    } }
    // showCounter is false here, so the count of 99 never reaches the screen; only the image slot
    // and the texts are drawn.
    BarcodeListCell(
        config = (configuration.useCase as MultipleScanningMode).sheetContent,
        showCounter = false,
        manualCountChangeEnabled = false,
        manualCountChangeColor = GalleroColor(Color.Red),
        barcodeFormattedData = BarcodeFormattedData(
            "",
            "http://www.dpp.cz v=11&q=tBNQnv=dfsd5436fc...",
            "QRCode",
            " ",
            count = 99,
        ),
        onPlusClick = { },
        onMinusClick = { },
        onCountClick = { },
    )
}

@Preview(heightDp = 114, name = "Cell - placeholder manual", showBackground = true, widthDp = 360)
@Composable
private fun barcodePlaceholderListCellManualPreview() {
    val configuration = remember { BarcodeScannerScreenConfiguration().apply {
        useCase = MultipleScanningMode().apply {
            sheetContent.manualCountChangeEnabled = false
            sheetContent.barcodeItemTitle.visible = false
        }
    } }
    // The row's sizing follows the manualCountChangeEnabled argument, here true, which gives a
    // 114dp minimum height and an 82dp shimmer block.
    PlaceholderBarcodeListCell(
        config = (configuration.useCase as MultipleScanningMode).sheetContent,
        manualCountChangeEnabled = true,
    )
}

@Preview(heightDp = 74, name = "Cell - placeholder not manual", showBackground = true, widthDp = 360)
@Composable
private fun barcodePlaceholderListCellNotManualPreview() {
    val configuration = remember { BarcodeScannerScreenConfiguration().apply {
        useCase = MultipleScanningMode().apply {
            sheetContent.manualCountChangeEnabled = false
        }
    }
    }
    // With the flag false, the placeholder row takes the 74dp minimum height with a 42dp shimmer
    // block and a 40dp text-line size.
    PlaceholderBarcodeListCell(
        config = (configuration.useCase as MultipleScanningMode).sheetContent,
        manualCountChangeEnabled = false,
    )
}
