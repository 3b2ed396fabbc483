/*
 * Draws the Compose views placed over tracked barcodes in an AR overlay. These are a rounded info
 * card with an optional image, title, subtitle and chevron, a shimmering placeholder with the same
 * layout, and three circular badges: a plain count, a found/expected count and an icon. Each badge
 * measures itself at a fixed or minimum size, then offsets its placement so that it lands on the
 * centre of the bounds of a given Path, or above it for stacked counters. The card and the
 * placeholder take their title, subtitle and background styles from the selected or the deselected
 * half of a BarcodeItemConfiguration, and they size the image from which text lines are visible.
 * The preview functions build configurations from default scanning modes and change them to show
 * each layout case.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemInfoPosition
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow

/**
 * Sizes shared by the card and its placeholder. The card also subtracts the image, chevron,
 * padding and spacer sizes from its maximum width to get the cap for its text column (compValue).
 */
private val imageSizeBig = 42.dp
private val imageSizeSmall = 24.dp
private val chevronSize = 24.dp
private val itemPadding = 8.dp
private val spacer = 8.dp

/**
 * Circular 40 dp badge showing "x" followed by data.count, pinned to the barcode path and
 * reporting barcodeItem when tapped. Fill and border come from badge, while the text colour comes
 * from counterBadge.
 */
@Composable
fun ArOverlayCounterBadge(
    badge: BadgeStyle,
    path: Path,
    overlayPosition: BarcodeItemInfoPosition,
    onBarcodeItemClicked: (BarcodeItem) -> Unit,
    barcodeItem: BarcodeItem,
    data: BarcodeFormattedData,
    counterBadge: BadgeStyle
) {
    // A border is drawn only when the stroke is wider than zero and its colour is not transparent.
    // For example, width 2 with a transparent colour gives null, and Surface then draws no border.
    val border = if (badge.background.strokeWidth > 0 && !badge.background.strokeColor.isTransparent()) {
        BorderStroke(badge.background.strokeWidth.dp, badge.background.strokeColor.colorOrPalette())
    } else {
        null
    }
    val sizeDp = 40.dp
    Surface(
        modifier = Modifier
            .size(sizeDp)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // The bounds are read during the layout pass, and the offsets below are taken from
                // the origin of the slot that the parent gives this badge.
                val rect = path.getBounds()
                val width = placeable.width
                val height = placeable.height

                // Centres the badge horizontally on the bounds; width / 2 is integer division. For
                // example, a centre x of 300 px and a width of 105 px give 300 - 52 = 248.
                var x = rect.center.x - (width / 2)
                // STACKED puts the badge's bottom edge 8 dp above the path centre, and every other
                // position centres it vertically. At density 2.625, a centre y of 500 and a height
                // of 105 give 500 - 105 - 21 = 374.
                var y = when (overlayPosition) {
                    BarcodeItemInfoPosition.STACKED -> {
                        rect.center.y - height - 8.dp.toPx()
                    }
                    else -> {
                        rect.center.y - (height / 2)
                    }
                }
                // The reported size stays the badge's own size, so the parent reserves only that
                // much room; the offset moves only where the badge is drawn. placeRelative mirrors
                // x in right-to-left layouts.
                layout(width, height) {
                    // toInt truncates toward zero, so fractional offsets lose up to one pixel.
                    placeable.placeRelative(x.toInt(), y.toInt())
                }
            }
            .clickable { onBarcodeItemClicked(barcodeItem) },
        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = border,
        elevation = 0.dp
    ) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "x${data.count}",
                modifier = Modifier.align(Alignment.Center),
                color = counterBadge.foregroundColor.colorOrPalette(),
                maxLines = 1,
            )
        }
    }
}

/**
 * Info card for one barcode. It lays out an optional image, a column of up to two single-line
 * texts and a chevron in a row no wider than 232 dp, styled by the selected or the deselected
 * configuration.
 */
@Composable
fun ArTrackingBarcodeView(
    modifier: Modifier = Modifier,
    config: BarcodeItemConfiguration,
    barcodeFormattedData: BarcodeFormattedData,
    isSelected: Boolean
) {
    // isSelected picks every style used below from one half of the configuration, so a selected
    // card never mixes in deselected colours, borders or radii.
    val _subtitle = if (isSelected) config.subtitleSelected else config.subtitleDeselected
    val _title = if (isSelected) config.titleSelected else config.titleDeselected
    // A small image is used when exactly one of title and subtitle is visible, and a big one when
    // both or neither are. It is recomputed whenever either visibility changes.
    val imageSize = remember(_subtitle.visible, _title.visible) { if (_subtitle.visible xor _title.visible) imageSizeSmall else imageSizeBig }
    val maxViewWidth = 232.dp
    val backgroundColor = if (isSelected) config.backgroundSelected.fillColor.colorOrPalette() else config.backgroundDeselected.fillColor.colorOrPalette()
    val borderColor = if (isSelected) config.backgroundSelected.strokeColor.colorOrPalette() else config.backgroundDeselected.strokeColor.colorOrPalette()
    val borderWidth = if (isSelected) config.backgroundSelected.strokeWidth.dp else config.backgroundDeselected.strokeWidth.dp
    val cornerRadius = if (isSelected) config.backgroundSelected.cornerRadius else config.backgroundDeselected.cornerRadius
    val shape = RoundedCornerShape(cornerRadius.dp)
    // The image corners are 2 dp tighter than the card's corners, so they sit inside the card's
    // padded rounded edge. Radii below 2 clamp to 0; for example, a radius of 1.0 gives -1.0 and
    // then 0.
    val innerShape = remember(cornerRadius) { RoundedCornerShape((cornerRadius - 2).coerceAtLeast(0.0).dp) }
    // Width left for the text column. With the big image it is 232 - 16 - 42 - 24 - 8 = 142 dp,
    // and with the small one it is 160 dp. The image size is subtracted even when imageVisible is
    // false.
    val compValue = maxViewWidth - (itemPadding * 2) - imageSize - chevronSize - spacer

    // The shadow is added only when the fill is fully opaque (alpha exactly 1), so translucent
    // cards cast none. The clip comes after the background and the border so that the children are
    // cut to the rounded shape, and the padding then insets them.
    Row(
        modifier = modifier
            .then(if (backgroundColor.alpha == 1f) Modifier.shadow(8.dp, shape, false) else Modifier)
            .sizeIn(maxWidth = maxViewWidth)
            .wrapContentHeight()
            .background(backgroundColor, shape)
            .border(borderWidth, borderColor, shape)
            .clip(shape)
            .padding(itemPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (config.imageVisible) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                // image
                if (config.imageVisible) {
                    // A non-empty value other than the marker "BARCODE_IMAGE" is handed to Coil as
                    // image data. The marker together with a bitmap draws that bitmap. Every other
                    // case, such as null, empty, or the marker without a bitmap, falls through to
                    // a plain box of the same size, so the layout never shifts.
                    if (!barcodeFormattedData.barcodeImage.isNullOrEmpty() && barcodeFormattedData.barcodeImage != "BARCODE_IMAGE") {
                        // The request shows the surface colour as a placeholder while the image
                        // loads and is built again on every recomposition.
                        val request = ImageRequest.Builder(LocalContext.current)
                            .data(barcodeFormattedData.barcodeImage)
                            .placeholder(
                                ColorDrawable(
                                    paletteColor { sbColorSurfaceHigh }.toArgb()
                                )
                            )
                            .build()
                        AsyncImage(
                            model = request,
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize)
                                .clip(innerShape),
                            contentScale = ContentScale.Crop
                        )
                    } else if (barcodeFormattedData.barcodeImage == "BARCODE_IMAGE" && barcodeFormattedData.barcodeImageBitmap != null) {
                        // The non-null assertion rests on the null check in this branch's
                        // condition.
                        Image(
                            bitmap = barcodeFormattedData.barcodeImageBitmap!!.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize)
                                .clip(innerShape),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // An empty tile keeps the image's slot and shape when there is nothing to
                        // draw.
                        Box(
                            modifier = Modifier
                                .size(imageSize)
                                .clip(innerShape)
                                .background(paletteColor { sbColorSurfaceHigh }, innerShape)
                        )
                    }

                    // The 8 dp gap appears only when some text follows the image.
                    if (_subtitle.visible || _title.visible) {
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
            }
        }

        // Capping the column at compValue lets a long title or subtitle end in an ellipsis instead
        // of pushing the chevron out of the 232 dp card.
        Column(
            modifier = Modifier.sizeIn(maxWidth = compValue),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // title
            if (_title.visible) {
                Text(
                    text = barcodeFormattedData.title,
                    color = _title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.title.withShadow(_title)
                )
            }
            // subtitle
            if (_subtitle.visible) {
                // The 4 dp gap separates the subtitle only from a visible title above it.
                if (_title.visible) {
                    Spacer(modifier = Modifier.height(4.dp))
                }
                Text(
                    text = barcodeFormattedData.subtitle,
                    color = _subtitle.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.subtitle.withShadow(_subtitle)
                )
            }
        }

        // info chevron
        if (_title.visible || _subtitle.visible) {
            // The chevron is shown whenever any text is shown, and it takes the title colour even
            // when only the subtitle is visible.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier
                    .size(size = chevronSize),
                tint = _title.color.colorOrPalette()
            )
        }
    }
}


@Composable
fun ArTrackingBarcodeViewPlaceholder(
    modifier: Modifier = Modifier,
    config: BarcodeItemConfiguration,
    isSelected: Boolean,
) {
    val _subtitle = if (isSelected) config.subtitleSelected else config.subtitleDeselected
    val _title = if (isSelected) config.titleSelected else config.titleDeselected
    // Same rule as the card: the small image when exactly one of the text lines is visible, the
    // big one otherwise.
    val imageSize = remember(_subtitle.visible, _title.visible) {
        if (_subtitle.visible xor _title.visible) {
            imageSizeSmall
        } else {
            imageSizeBig
        }
    }
    // The title block is 22 dp tall when config.subtitleSelected is visible and 24 dp otherwise,
    // whatever isSelected is. The value is computed once, on first composition, because remember
    // has no keys.
    val titleHeight = remember { (if (config.subtitleSelected.visible) 22 else 24).dp }
    val backgroundColor = if (isSelected) config.backgroundSelected.fillColor.colorOrPalette() else config.backgroundDeselected.fillColor.colorOrPalette()
    val cornerRadius = if (isSelected) config.backgroundSelected.cornerRadius else config.backgroundDeselected.cornerRadius
    // Remembered per corner radius, so the shape follows the radius picked by isSelected.
    val shape = remember(cornerRadius) { RoundedCornerShape(cornerRadius.dp) }
    val borderColor = if (isSelected) config.backgroundSelected.strokeColor.colorOrPalette() else config.backgroundDeselected.strokeColor.colorOrPalette()
    val borderWidth = if (isSelected) config.backgroundSelected.strokeWidth.dp else config.backgroundDeselected.strokeWidth.dp
    // The blocks' corners are 2 dp tighter than the card's and never negative, matching the card's
    // image corners.
    val boxCornerSize = (cornerRadius - 2).coerceAtLeast(0.0).dp

    // ShimmerAnimation supplies one brush that every block paints with, so all blocks shimmer in
    // step.
    ShimmerAnimation(color = paletteColor { sbColorSurfaceHigh }) { brush ->
        Row(
            modifier = modifier
                .then(if (backgroundColor.alpha == 1f) Modifier.shadow(8.dp, shape, false) else Modifier)
                .background(backgroundColor, shape)
                .border(borderWidth, borderColor, shape)
                .clip(shape)
                .padding(itemPadding),
            verticalAlignment = Alignment.CenterVertically
        )
        {
            // image
            if (config.imageVisible) {
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    // The image block uses the same size the card would give its image.
                    PlaceholderObject(
                        modifier = Modifier.size(imageSize),
                        brush = brush,
                        cornerRadius = boxCornerSize
                    )

                    // The gap appears only when text blocks follow, as in the card.
                    if (_title.visible || _subtitle.visible) {
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // title
                if (_title.visible) {
                    // Fixed 160 dp wide bar standing in for the title.
                    PlaceholderObject(
                        modifier = Modifier
                            .height(titleHeight)
                            .width(160.dp),
                        brush = brush,
                        cornerRadius = boxCornerSize
                    )
                }
                // subtitle
                if (_subtitle.visible) {
                    // The 4 dp gap appears only under a title block, as in the card.
                    if (_title.visible) {
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                    // Shorter 60 by 16 dp bar standing in for the subtitle.
                    PlaceholderObject(
                        modifier = Modifier
                            .height(16.dp)
                            .width(60.dp),
                        brush = brush,
                        cornerRadius = boxCornerSize
                    )
                }
            }

            // info chevron
            if (_title.visible || _subtitle.visible) {
                // Same visibility and tint rule as the card's chevron.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier
                        .size(size = chevronSize),
                    tint = _title.color.colorOrPalette()
                )
            }
        }
    }
}

/**
 * Placeholder with only the image. With every text style hidden, the xor is false, so the big 42
 * dp image is used and no spacer follows it.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderImageNoText() {
    // Each preview builds its own SingleScanningMode, so these changes touch only this instance.
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.imageVisible = true
    config.titleDeselected.visible = false
    config.subtitleDeselected.visible = false
    config.titleSelected.visible = false
    config.subtitleSelected.visible = false
    ArTrackingBarcodeViewPlaceholder(
        config = config,
        isSelected = false
    )
}

/**
 * Placeholder with the default deselected styles.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderPreviewFull() {
    ArTrackingBarcodeViewPlaceholder(
        config = SingleScanningMode().arOverlay.barcodeItemConfiguration,
        isSelected = false
    )
}

/**
 * Same placeholder, using the selected styles.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderPreviewFullSelected() {
    ArTrackingBarcodeViewPlaceholder(
        config = SingleScanningMode().arOverlay.barcodeItemConfiguration,
        isSelected = true
    )
}

/**
 * Placeholder without the image block; only the text blocks and the chevron remain.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderPreviewNoImage() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.imageVisible = false
    ArTrackingBarcodeViewPlaceholder(
        config = config,
        isSelected = false
    )
}

/**
 * Only the selected subtitle is hidden, while the deselected styles drive this preview. The change
 * still reaches titleHeight, which becomes 24 dp.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderPreviewNoSubtitle() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.subtitleSelected.visible = false
    ArTrackingBarcodeViewPlaceholder(
        config = config,
        isSelected = false
    )
}

/**
 * Card with default deselected styles and an image loaded from a URL.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun ArTrackingBarcodeViewPreviewFull() {
    ArTrackingBarcodeView(
        config = SingleScanningMode().arOverlay.barcodeItemConfiguration,
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "uid",
            title = "Title",
            subtitle = "Subtitle",
            barcodeImage = "https://images.example/sample-app-mockup.jpg"
        ),
        isSelected = false
    )
}

/**
 * Same card, drawn with the selected styles.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun ArTrackingBarcodeViewPreviewFullSelected() {
    ArTrackingBarcodeView(
        config = SingleScanningMode().arOverlay.barcodeItemConfiguration,
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "uid",
            title = "Title",
            subtitle = "Subtitle",
            barcodeImage = "https://images.example/sample-app-mockup.jpg"
        ),
        isSelected = true
    )
}

/**
 * Image-only card. A corner radius of 0 makes the inner radius -2, which clamps to 0, so the image
 * and the card both have square corners.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun ArTrackingBarcodeViewPreviewImageNoText() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.imageVisible = true
    config.backgroundDeselected.cornerRadius = 0.0
    config.titleDeselected.visible = false
    config.subtitleDeselected.visible = false
    config.titleSelected.visible = false
    config.subtitleSelected.visible = false
    ArTrackingBarcodeView(
        config = config,
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "uid",
            title = "Title",
            subtitle = "Subtitle",
            barcodeImage = "https://images.example/sample-app-mockup.jpg"
        ),
        isSelected = false
    )
}

/**
 * Card with imageVisible false. The text column is still capped at the width computed with an
 * image.
 */
@androidx.compose.ui.tooling.preview.Preview()
@Composable
private fun ArTrackingBarcodeViewPreviewNoImage() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.imageVisible = false
    ArTrackingBarcodeView(
        config = config,
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "uid",
            title = "Title",
            subtitle = "Subtitle",
            barcodeImage = "https://images.example/sample-app-mockup.jpg"
        ),
        isSelected = false
    )
}

/**
 * Hides only the selected subtitle while rendering the deselected state, so the subtitle shown
 * follows the deselected style.
 */
@androidx.compose.ui.tooling.preview.Preview()
@Composable
private fun ArTrackingBarcodeViewPreviewNoSubtitle() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.subtitleSelected.visible = false
    ArTrackingBarcodeView(
        config = config,
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "uid",
            title = "Title",
            subtitle = "Subtitle",
            barcodeImage = "https://images.example/sample-app-mockup.jpg"
        ),
        isSelected = false
    )
}

/**
 * Circular find-and-pick badge showing count over expectedCount, for example "5/10". It is pinned
 * to the centre of the path, and onClicked is called when it is tapped.
 */
@Composable
fun FindAndPickArOverlayCounterBadge(
    badge: BadgeStyle,
    path: Path,
    count: Int,
    expectedCount: Int,
    onClicked: () -> Unit = {},
) {
    // Unlike the plain counter badge, only the stroke width is checked here; any positive width
    // draws a border in whatever colour is configured.
    val border = if (badge.background.strokeWidth > 0) {
        BorderStroke(
            width = badge.background.strokeWidth.dp,
            color = badge.background.strokeColor.colorOrPalette()
        )
    } else {
        null
    }
    // Minimum side of 48 dp plus the stroke; a 2 dp stroke gives 50 dp. The badge may grow past
    // this when longer text such as "100/120" needs more room.
    val sizeDp = 48.dp + badge.background.strokeWidth.dp
    // One interaction source links the clickable's presses to the separate indication modifier.
    // The clickable passes null as its own indication, so only the 36 dp ripple is drawn.
    val interactionSource = remember { MutableInteractionSource() }
    // The ripple colour is built from this string once and kept across recompositions.
    val color = remember { GalleroColor("?sbColorSurfaceLow") }

    Surface(
        modifier = Modifier
            .wrapContentSize()
            .sizeIn(minWidth = sizeDp, minHeight = sizeDp)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                val rect = path.getBounds()
                val width = placeable.width
                val height = placeable.height
                // This badge is centred on both axes; there is no stacked offset here.
                val x = rect.center.x - (width / 2)
                val y = rect.center.y - (height / 2)
                layout(width, height) {
                    placeable.placeRelative(x.toInt(), y.toInt())
                }
            }
            .indication(
                interactionSource = interactionSource,
                indication = ripple(
                    radius = 36.dp,
                    color = color.colorOrPalette()
                )
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = true,
                onClick = onClicked
            ),

        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = border,
        elevation = 0.dp
    ) {
        // 2 dp of padding keeps the text off the circular edge when the badge grows to fit it.
        Box(
            modifier = Modifier
                .padding(2.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "$count/$expectedCount",
                modifier = Modifier.align(Alignment.Center),
                color = badge.foregroundColor.colorOrPalette(),
                maxLines = 1,
                style = LocalGalleroTheme.current.typography.title
            )
        }
    }
}

/**
 * Shows the two state badges and the counter badge together in a 200 by 300 dp frame.
 */
@androidx.compose.ui.tooling.preview.Preview(
    widthDp = 200,
    heightDp = 300
)
@Composable
private fun FindAndPickArOverlayCounterBadgePreview() {
    val overlay = FindAndPickScanningMode().arOverlay
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // test items
        val path = Path().apply {
            // The path runs from (0, 0) to (200, 0) to (200, 220) and back. Its bounds span 0 to
            // 200 by 0 to 220 px, so each badge centres on (100, 110), measured from the top-left
            // of its own slot in the Column.
            lineTo(200f, 0f)
            lineTo(200f, 220f)
            lineTo(200f, 0f)
        }
        FindAndPickArOverlayStateBadge(
            badge = overlay.badge.rejected,
            path = path,
            icon = painterResource(id = R.drawable.baseline_close_24)
        )
        FindAndPickArOverlayStateBadge(
            badge = overlay.badge.completed,
            path = path,
            icon = painterResource(id = R.drawable.ic_retry)
        )
        FindAndPickArOverlayCounterBadge(
            badge = overlay.badge.partiallyScanned,
            path = path,
            count = 5,
            expectedCount = 10
        )

    }
}

/**
 * Circular 48 dp badge showing a single icon, centred on the path and calling onClicked when
 * tapped. It uses the same ripple and border rules as the find-and-pick counter.
 */
@Composable
fun FindAndPickArOverlayStateBadge(
    badge: BadgeStyle,
    path: Path,
    icon: Painter,
    onClicked: () -> Unit = {}
) {
    val border = if (badge.background.strokeWidth > 0) {
        BorderStroke(
            width = badge.background.strokeWidth.dp,
            color = badge.background.strokeColor.colorOrPalette()
        )
    } else {
        null
    }

    // The fixed size does not include the stroke width, unlike the counter badge's minimum.
    val sizeDp = 48.dp

    val interactionSource = remember { MutableInteractionSource() }
    val color = remember {
        GalleroColor("?sbColorSurfaceLow")
    }

    Surface(
        modifier = Modifier
            .size(sizeDp)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                val rect = path.getBounds()
                val width = placeable.width
                val height = placeable.height
                val x = rect.center.x - (width / 2)
                val y = rect.center.y - (height / 2)
                layout(width, height) {
                    placeable.placeRelative(x.toInt(), y.toInt())
                }
            }
            .indication(
                interactionSource = interactionSource,
                indication = ripple(
                    radius = 36.dp,
                    color = color.colorOrPalette()
                )
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = true,
                onClick = onClicked
            ),
        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = border,
        elevation = 0.dp
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The empty content description gives the icon no spoken label.
            Icon(
                painter = icon,
                contentDescription = ""
            )
        }
    }
}

/**
 * Rounded box filled with the given brush. The clip and the background use the same shape, so the
 * brush never shows past the corners.
 */
@Composable
private fun PlaceholderObject(
    modifier: Modifier = Modifier,
    brush: Brush,
    cornerRadius: Dp = 4.dp
) {
    val shape = RoundedCornerShape(cornerRadius)
    Box(
        modifier = modifier
            .clip(shape)
            .background(brush, shape)
    )
}
