/*
 * Renders a find-and-pick bottom sheet with a header row, a divider and then either an empty view
 * or a scrolling list of scanned barcode cells. FindAndPickBottomSheet reads the caller's State
 * holders and hands the running and requested counts to SheetHeader and the item list to
 * BarcodeList. BarcodeList draws one FindAndPickBarcodeListCell per item. Each cell chooses a
 * status colour by comparing count with expectedCount, and shows an image slot, a title, a
 * formatted subtitle and an optional counter. User actions go back to the caller only through the
 * lambdas, and the per-item ones receive the item's uuid. The two preview functions supply sample
 * data.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.tooling.preview.Preview
import coil.compose.AsyncImage
import coil.request.ImageRequest
import dimens.Dimens
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Draws the scanned items in a lazy column and resets the scroll position when the list's last
 * item changes. The opt-in covers testTagsAsResourceId, which exposes test tags as resource ids
 * for UI automation.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun BarcodeList(
    config: FindAndPickScanningMode,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    scannedItems: State<List<BarcodeFormattedData>>,
    onItemDelete: (String) -> Unit,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit
) {
    // The list state is hoisted here so the effect below can move the scroll position.
    val state = rememberLazyListState()
    // Holds the uuid of the last item seen on the previous run of the effect. It starts as null,
    // so the first non-empty list always differs from it.
    val uuid = remember {
        mutableStateOf<String?>(null)
    }
    // The effect restarts whenever the list value changes. It scrolls to the first item only if
    // the last item's uuid differs from the remembered one. For example, going from [A, B] to [A,
    // B, C] changes the last uuid from B to C and scrolls. Changing only B's count keeps B last
    // and leaves the position alone. An empty list gives null, which scrolls unless the remembered
    // value is already null.
    LaunchedEffect(scannedItems.value) {
        if (scannedItems.value.lastOrNull()?.uuid != uuid.value) {
            state.scrollToItem(0, 0)
        }
        // The uuid is updated after the comparison, so the next run compares against this list's
        // last item.
        uuid.value = scannedItems.value.lastOrNull()?.uuid
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { testTagsAsResourceId = true },
        state = state
    ) {
        // Keying by uuid keeps each cell's identity across reorders and inserts. LazyColumn
        // requires unique keys, so two items sharing a uuid would fail at layout.
        items(scannedItems.value, key = { it.uuid }) { item ->
            FindAndPickBarcodeListCell(
                config = config.sheetContent,
                manualCountChangeEnabled = manualCountChangeEnabled,
                manualCountChangeColor = manualCountChangeColor,
                scanningNotScannedColor = config.scanningNotScannedColor,
                scanningPartialColor = config.scanningPartiallyColor,
                scanningCompleteColor = config.scanningCompletedColor,
                barcodeFormattedData = item,
                onPlusClick = onCounterPlus,
                onMinusClick = onCounterMinus,
                onCountClick = onCounterManual
            )
        }
        // A trailing 10dp spacer leaves a gap below the last cell.
        item {
            Spacer(modifier = Modifier.size(10.dp))
        }

    }
}

/**
 * With the title template "%d/%d scanned", count 7 and requested count 16, the header reads "7/16
 * scanned". The three items have counts 3, 0 and 5 out of 5, so they show the partial, not-scanned
 * and complete strip colours.
 */
@Preview(heightDp = 780, widthDp = 360)
@Composable
private fun BottomSheetPreview() {
    val mode = FindAndPickScanningMode()
    mode.sheetContent.clearAllButton.text = "Reset"
    mode.sheetContent.submitButton.text = "Submit"
    mode.sheetContent.title.text = "%d/%d scanned"
    val previewItems = remember {
        mutableStateOf(
            listOf(
                BarcodeFormattedData(
                    uuid = "1",
                    "title1",
                    subtitle = "%d/%d added",
                    count = 3,
                    expectedCount = 5,
                ),
                BarcodeFormattedData(
                    uuid = "2", "title2",
                    subtitle = "%d/%d added",
                    count = 0,
                    expectedCount = 5,
                ),
                BarcodeFormattedData(
                    uuid = "3", "title3",
                    subtitle = "%d/%d added",
                    count = 5,
                    expectedCount = 5,
                )
            )
        )
    }
    val previewSubmitButtonEnabled = remember {
        mutableStateOf(true)
    }

    val previewCountState = remember {
        mutableStateOf(7)
    }
    val previewRequestedCountState = remember {
        mutableStateOf(16)
    }

    FindAndPickBottomSheet(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        config = mode,
        items = previewItems,
        count = previewCountState,
        submitButtonEnabled = previewSubmitButtonEnabled,
        requestedCount = previewRequestedCountState,
        onResetClick = {},
        onSubmitClick = {},
        onStartScanning = {},
        onItemReset = {},
        onCounterPlus = {},
        onCounterMinus = {},
        onCounterManual = {}
    )
}

/**
 * Draws one list row: a 4dp status strip, then an image slot, then the title and subtitle, then an
 * optional counter. Each callback is passed through to the counter and is invoked with this item's
 * uuid.
 */
@Composable
internal fun FindAndPickBarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    scanningNotScannedColor: GalleroColor,
    scanningPartialColor: GalleroColor,
    scanningCompleteColor: GalleroColor,
    barcodeFormattedData: BarcodeFormattedData,
    onPlusClick: (String) -> Unit,
    onMinusClick: (String) -> Unit,
    onCountClick: (String) -> Unit
) {
    // The row background uses the sheet colour so cells blend into the sheet.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = config.sheetColor.colorOrPalette()
    ) {
        // Min intrinsic height lets the status strip below fill the row's height
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
        ) {
            // The first matching branch wins. A count of 0 or less gives not-scanned, so 0 of 0 is
            // not-scanned rather than complete. For example, 3 of 5 is partial, and both 5 of 5
            // and 7 of 5 are complete.
            val scanningStateColor =
                when {
                    barcodeFormattedData.count <= 0 -> scanningNotScannedColor
                    barcodeFormattedData.count < barcodeFormattedData.expectedCount -> scanningPartialColor
                    barcodeFormattedData.count >= barcodeFormattedData.expectedCount -> scanningCompleteColor
                    else -> error("Invalid cell count state: count = ${barcodeFormattedData.count}, expected = ${barcodeFormattedData.expectedCount}")
                }

            // This strip's colour is the only visual cue of the item's scan status.
            Spacer(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(scanningStateColor.colorOrPalette())
            )
            // The image slot is 42dp square, and every image branch below uses this same size.
            val imageSize = (36 + 6).dp

            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
            ) {
                // The context is read in composition because ImageRequest.Builder needs it.
                val context = LocalContext.current

                if (config.barcodeItemImageVisible) {
                    // Any non-empty value other than the "BARCODE_IMAGE" marker is handed to Coil
                    // as the image data, with an outline-colour placeholder shown while it loads.
                    // The marker plus a non-null bitmap draws the in-memory bitmap. Every other
                    // case, such as null, empty, or the marker without a bitmap, falls through to
                    // a blank box.
                    if (!barcodeFormattedData.barcodeImage.isNullOrEmpty() && barcodeFormattedData.barcodeImage != "BARCODE_IMAGE") {
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(barcodeFormattedData.barcodeImage)
                                .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                .build(),
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Dimens.Corners.radius)),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    } else if (barcodeFormattedData.barcodeImage == "BARCODE_IMAGE" && barcodeFormattedData.barcodeImageBitmap != null) {
                        // The bitmap is converted to a Compose ImageBitmap on each composition of
                        // this branch.
                        Image(
                            bitmap = barcodeFormattedData.barcodeImageBitmap.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Dimens.Corners.radius)),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        // The blank box keeps the slot's size and rounded shape, so text lines up
                        // with rows that do show an image.
                        Box(
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Dimens.Corners.radius))
                                .background(
                                    color = paletteColor { sbColorOutline },
                                    shape = RoundedCornerShape(Dimens.Corners.radius)
                                )
                        )
                    }
                    // This gap exists only when the image slot is visible, so hiding images moves
                    // the text flush to the padding.
                    Spacer(modifier = Modifier.width(16.dp))
                }
                // A weight of 1f gives the text column all width left after the image and counter.
                // This keeps the counter at the end and lets long titles ellipsize instead of
                // pushing it off the row.
                Column(
                    modifier = Modifier
                        .wrapContentHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    // The title is limited to one line and cut with an ellipsis.
                    if (config.barcodeItemTitle.visible) {
                        Text(
                            text = barcodeFormattedData.title,
                            color = config.barcodeItemTitle.color.colorOrPalette(),
                            style = LocalGalleroTheme.current.typography.title.withShadow(config.barcodeItemTitle),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Spacer(
                            modifier = Modifier.height(4.dp)
                        )
                    }
                    // The subtitle template receives count and then expectedCount, so "%d/%d
                    // added" with 3 and 5 becomes "3/5 added". A template that needs more than two
                    // arguments, or a type that does not fit Int, makes String.format throw.
                    if (config.barcodeItemSubtitle.visible) {
                        Text(
                            text = String.format(
                                config.barcodeItemSubtitle.textValue,
                                barcodeFormattedData.count,
                                barcodeFormattedData.expectedCount
                            ),
                            color = config.barcodeItemSubtitle.color.colorOrPalette(),
                            style = LocalGalleroTheme.current.typography.caption.withShadow(config.barcodeItemSubtitle),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // The counter appears only when manual change is enabled, together with a 16dp gap
                // before it. It receives the uuid so its clicks identify this item.
                if (manualCountChangeEnabled) {
                    Spacer(
                        modifier = Modifier.width(16.dp)
                    )
                    BarcodeListItemCounter(
                        manualCountChangeColor = manualCountChangeColor,
                        manualCountOutlineColor = config.manualCountOutlineColor,
                        count = barcodeFormattedData.count,
                        requestedCount = barcodeFormattedData.expectedCount,
                        uuid = barcodeFormattedData.uuid,
                        onMinusClick = onMinusClick,
                        onPlusClick = onPlusClick,
                        onCountClick = onCountClick
                    )
                }
            }
        }
    }
}

/**
 * Shows a title that is too long, so it truncates, with the counter on and then off. The same data
 * is used for both rows so the layouts can be compared.
 */
@Composable
@Preview(widthDp = 360)
private fun FindAndPickBarcodeListCellPreview() {
    val mode = FindAndPickScanningMode()
    val data = BarcodeFormattedData(
        uuid = "uuid",
        title = "title long title should be truncated title long title should be truncated lol 1",
        subtitle = "%d/%d added",
        barcodeImage = "https://images.example/uploads/product-document-sample.png",
        count = 3,
        expectedCount = 5,
    )
    Column {
        FindAndPickBarcodeListCell(
            config = mode.sheetContent,
            manualCountChangeEnabled = true,
            manualCountChangeColor = mode.sheetContent.manualCountChangeColor,
            scanningNotScannedColor = mode.scanningNotScannedColor,
            scanningPartialColor = mode.scanningPartiallyColor,
            scanningCompleteColor = mode.scanningCompletedColor,
            barcodeFormattedData = data,
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
        FindAndPickBarcodeListCell(
            config = mode.sheetContent,
            manualCountChangeEnabled = false,
            manualCountChangeColor = mode.sheetContent.manualCountChangeColor,
            scanningNotScannedColor = mode.scanningNotScannedColor,
            scanningPartialColor = mode.scanningPartiallyColor,
            scanningCompleteColor = mode.scanningCompletedColor,
            barcodeFormattedData = data,
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
    }
}

/**
 * Public entry point of the sheet. Reading each State's value here ties recomposition to the
 * caller's updates. The list is chosen by emptiness, and all user actions are forwarded unchanged
 * through the given lambdas.
 */
@Composable
fun FindAndPickBottomSheet(
    modifier: Modifier = Modifier.fillMaxSize(),
    config: FindAndPickScanningMode,
    items: State<List<BarcodeFormattedData>>,
    count: State<Int>,
    submitButtonEnabled: State<Boolean>,
    requestedCount: State<Int>,
    onResetClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onStartScanning: () -> Unit,
    onItemReset: (String) -> Unit,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit
) {

    Column(
        modifier = modifier
    ) {
        BottomSheetRow()
        // Counts are passed as plain values, while the submit state is passed as a State and read
        // inside the header.
        SheetHeader(
            config = config.sheetContent,
            submitButtonEnabled = submitButtonEnabled,
            itemsCount = count.value,
            requestedCount = requestedCount.value,
            onClearClick = onResetClick,
            onSubmitClick = onSubmitClick
        )
        // A 1dp divider separates the header from the content below.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(config.sheetContent.dividerColor.colorOrPalette())
        )

        // An empty list shows the empty view, wired to onStartScanning. Any other list shows
        // BarcodeList with the manual-count settings taken from the sheet content.
        when {
            items.value.isEmpty() -> {
                BottomSheetEmptyView(
                    modifier = Modifier,
                    config.sheetContent,
                    startScanningClick = onStartScanning
                )
            }
            else -> {
                BarcodeList(
                    config = config,
                    manualCountChangeEnabled = config.sheetContent.manualCountChangeEnabled,
                    manualCountChangeColor = config.sheetContent.manualCountChangeColor,
                    scannedItems = items,
                    onItemDelete = onItemReset,
                    onCounterPlus = onCounterPlus,
                    onCounterMinus = onCounterMinus,
                    onCounterManual = onCounterManual
                )
            }
        }
    }
}


/**
 * Lays out a 34dp header row with the clear button, a formatted title and the submit button. The
 * two side boxes share equal weight, so the title stays centred between them.
 */
@Composable
private fun SheetHeader(
    config: SheetContent,
    submitButtonEnabled: State<Boolean>,
    itemsCount: Int,
    requestedCount: Int,
    onClearClick: () -> Unit,
    onSubmitClick: () -> Unit,
) {
   Row(
       modifier = Modifier
           .fillMaxWidth()
           .height(34.dp),
       verticalAlignment = Alignment.CenterVertically
   ) {
       Box(
           modifier = Modifier.weight(1f)
       ) {
           // The clear button is enabled only when itemsCount is above 0, so a count of 0 disables
           // it.
           GalleroButton(
               config = config.clearAllButton,
               enabled = itemsCount > 0,
               onClick = onClearClick
           )
       }
       Row(
           verticalAlignment = Alignment.CenterVertically
       ) {
           // The title template receives itemsCount and then requestedCount, for example 7 and 16
           // give "7/16 scanned". When the title is hidden, the middle slot is empty.
           if (config.title.visible)
               Text(
                   text = String.format(config.title.textValue, itemsCount, requestedCount),
                   color = config.title.color.colorOrPalette(),
                   overflow = TextOverflow.Ellipsis,
                   maxLines = 1,
                   style = LocalGalleroTheme.current.typography.title
                       .withShadow(config.title)
               )
       }
       Box(
           modifier = Modifier.weight(1f),
           contentAlignment = Alignment.TopEnd
       ) {
           // Whether submit is enabled comes only from the caller's state, not from the counts.
           // The test tag lets UI tests find the button.
           GalleroButton(
               config = config.submitButton,
               enabled = submitButtonEnabled.value,
               onClick = onSubmitClick,
               testTag = "SUBMIT_BUTTON"
           )
       }
   }
}
