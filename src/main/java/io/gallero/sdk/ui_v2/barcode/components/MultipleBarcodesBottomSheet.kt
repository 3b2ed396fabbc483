/*
 * Builds the bottom sheet for multiple-barcode scanning: a BottomSheetRow, a header with clear and
 * submit buttons around a formatted count, a divider, then either an empty view or a scrollable
 * list of scanned items. The public composable holds no state. The caller supplies the items, the
 * total count and the loading and submit flags, and every user action is passed back through
 * callbacks, keyed by item uuid where an item is involved. The scanning mode and the manual-count
 * setting decide which counter control each row gets. The only local state is in BarcodeList,
 * which tracks scroll position and the last list size.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * The header shows barcodesCount, not items.size, so the two can differ; the preview pairs one
 * item with a count of 324.
 */
@Composable
internal fun MultipleBarcodesBottomSheet(
    modifier: Modifier = Modifier.fillMaxSize(),
    config: MultipleScanningMode,
    items: List<BarcodeFormattedData>,
    barcodesCount: Int,
    isLoading: Boolean,
    submitEnabled: Boolean,
    onStartScanning: () -> Unit,
    onClearClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onItemDelete: (id: String) -> Unit,
    onCounterPlus: (id: String) -> Unit,
    onCounterMinus: (id: String) -> Unit,
    onCounterManual: (id: String) -> Unit,
) {
    Column(
        modifier = modifier
    ) {
        BottomSheetRow()
        SheetHeader(
            config = config.sheetContent,
            itemsCount = barcodesCount,
            isLoading = isLoading,
            submitEnabled = submitEnabled,
            onClearClick = onClearClick,
            onSubmitClick = onSubmitClick,
        )
        // A one-pixel-high divider separates the header from the body, coloured from the sheet
        // config.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(config.sheetContent.dividerColor.colorOrPalette())
        )
        // An empty list swaps the whole body for the empty view. The header still renders, and its
        // clear button depends only on barcodesCount.
        if (items.isEmpty()) {
            BottomSheetEmptyView(
                modifier = Modifier,
                config = config.sheetContent,
                startScanningClick = onStartScanning
            )
        } else {
            // Both flags need COUNTING mode, and manualCountChangeEnabled picks exactly one of
            // them. COUNTING with manual change on gives the manual control and no counter.
            // COUNTING with it off gives the counter. Any other mode gives neither.
            BarcodeList(
                config = config.sheetContent,
                showCounter = !config.sheetContent.manualCountChangeEnabled && config.mode == MultipleBarcodesScanningMode.COUNTING,
                manualCountChangeEnabled = config.sheetContent.manualCountChangeEnabled && config.mode == MultipleBarcodesScanningMode.COUNTING,
                manualCountChangeColor = config.sheetContent.manualCountChangeColor,
                scannedItems = items,
                onItemDelete = onItemDelete,
                onCounterPlus = onCounterPlus,
                onCounterMinus = onCounterMinus,
                onCounterManual = onCounterManual
            )
        }
    }
}

/**
 * The default config comes from a freshly built MultipleScanningMode, so callers may omit it.
 */
@Composable
private fun SheetHeader(
    config: SheetContent = MultipleScanningMode().sheetContent,
    itemsCount: Int,
    isLoading: Boolean,
    submitEnabled: Boolean,
    onClearClick: () -> Unit,
    onSubmitClick: () -> Unit
) {
    // Both side boxes use weight(1f), so they split the leftover width equally and the middle
    // title stays centred whatever the button widths.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.weight(1f)
        ) {
            // Clear is enabled only for a positive count, so a zero or negative barcodesCount
            // disables it.
            GalleroButton(
                config = config.clearAllButton,
                enabled = itemsCount > 0,
                onClick = onClearClick,
                testTag = "CLEAN_BUTTON"
            )
        }
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spinner fades in before the title only while loading. The 4dp spacer sits inside
            // the animated block, so the gap disappears together with the spinner.
            AnimatedVisibility(
                visible = isLoading,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Row {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = config.title.color.colorOrPalette()
                    )
                    Spacer(Modifier.width(4.dp))
                }
            }
            if (config.title.visible) {
                // The configured title text is used as a format string with the count as its
                // single argument. For example, "Scanned (%d)" with 324 renders "Scanned (324)".
                // It stays on one line and is allowed to overflow rather than be cut.
                Text(
                    text = String.format(
                        config.title.textValue,
                        itemsCount
                    ),
                    color = config.title.color.colorOrPalette(),
                    overflow = TextOverflow.Visible,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.title.withShadow(config.title)
                )
            }
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopEnd
        ) {
            // TopEnd alignment pins the submit button to the right edge of its weighted box.
            GalleroButton(
                config = config.submitButton,
                enabled = submitEnabled,
                onClick = onSubmitClick,
                testTag = "SUBMIT_BUTTON",
            )
        }

    }
}

/**
 * Rows are keyed by uuid, so the uuids must be unique within the list, because LazyColumn rejects
 * duplicate keys.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun BarcodeList(
    config: SheetContent,
    showCounter: Boolean,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    scannedItems: List<BarcodeFormattedData>,
    onItemDelete: (id: String) -> Unit,
    onCounterPlus: (id: String) -> Unit,
    onCounterMinus: (id: String) -> Unit,
    onCounterManual: (id: String) -> Unit,
) {
    val state = rememberLazyListState()
    // Holds the list size from the previous run of the effect below. It survives recomposition, so
    // growth can be detected.
    val count = remember { mutableStateOf(0) }
    // Runs again whenever a different scannedItems list arrives. Going from 3 to 4 items scrolls
    // to index 0, while a deletion from 4 to 3 leaves the position alone. On first composition the
    // stored size is 0, so any non-empty list triggers the scroll. The size is recorded after the
    // check.
    LaunchedEffect(scannedItems) {
        // Scroll to the top when new items were added
        if (scannedItems.size > count.value) {
            state.scrollToItem(0)
        }
        count.value = scannedItems.size
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { testTag = "SHEET_BARCODE_ITEM_LIST" },
        state = state,
    ) {

        items(
            items = scannedItems,
            key = { item -> item.uuid }
        ) { item ->
            val dismissState = rememberDismissState()
            // Keyed on the dismissed flag, so it fires when the row settles dismissed
            // end-to-start. A start-to-end dismissal never calls onItemDelete here. The 1 ms snap
            // back to Default means that if the caller keeps the item, the row reappears instead
            // of staying swiped away.
            LaunchedEffect(dismissState.isDismissed(DismissDirection.EndToStart)) {
                if (dismissState.isDismissed(DismissDirection.EndToStart)) {
                    onItemDelete(item.uuid)
                    // Return back the row
                    dismissState.animateTo(DismissValue.Default, tween(1))
                }
            }
            // With the placement and fade-out specs set to null, only the default fade-in
            // animation applies when a row appears.
            Column(
                modifier = Modifier
                    .animateItem(placementSpec = null, fadeOutSpec = null)
                    .fillMaxWidth()
            ) {
                // Swipe behaviour is switched by config.swipeToDelete.enabled. The real cell and a
                // placeholder cell are both passed as content, and the same counter flags and
                // callbacks go down to the cell.
                MaybeSwipeToDismiss(
                    enabled = config.swipeToDelete.enabled,
                    item = item,
                    config = config.swipeToDelete,
                    dismissState = dismissState,
                    listCell = {
                        BarcodeListCell(
                            modifier = Modifier,
                            config = config,
                            showCounter = showCounter,
                            manualCountChangeEnabled = manualCountChangeEnabled,
                            manualCountChangeColor = manualCountChangeColor,
                            barcodeFormattedData = item,
                            onPlusClick = onCounterPlus,
                            onMinusClick = onCounterMinus,
                            onCountClick = onCounterManual,
                        )
                    },
                    listPlaceholder = {
                        PlaceholderBarcodeListCell(
                            modifier = Modifier,
                            config = config,
                            manualCountChangeEnabled = manualCountChangeEnabled,
                        )
                    }
                )
                // Each row carries its own divider underneath, including the last row.
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette())
                )
            }
        }
        // A trailing item adds navigation-bar padding, so the last row can scroll clear of the
        // system navigation bar.
        item {
            Spacer(modifier = Modifier.navigationBarsPadding())
        }
    }
}

/**
 * The preview shows the loading spinner and a count far above the single listed item, which
 * exercises the header independently of the list.
 */
@Preview(heightDp = 780, widthDp = 360)
@Composable
private fun BottomSheetPreview() {
    MultipleBarcodesBottomSheet(
        modifier = Modifier.fillMaxSize().background(Color.White),
        config = MultipleScanningMode(),
        items = listOf(
            BarcodeFormattedData(
                uuid = "",
                title = "title",
                subtitle = "subtitle"
            )
        ),
        barcodesCount = 324,
        isLoading = true,
        submitEnabled = true,
        onStartScanning = {},
        onClearClick = {},
        onSubmitClick = {},
        onItemDelete = {},
        onCounterPlus = {},
        onCounterMinus = {},
        onCounterManual = {},
    )
}
