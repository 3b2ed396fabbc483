/*
 * Renders one row of a lazy barcode list by taking items[index], wrapping a
 * FindAndPickBarcodeListCell in MaybeSwipeToDismiss and adding a divider below it. A DismissState
 * remembered for this row is shared by the swipe wrapper and a LaunchedEffect. When an
 * end-to-start swipe completes, the effect calls dismissItemOnSwipe, which reports the item's uuid
 * through onItemDelete. Counter callbacks and manual-count settings go straight to the cell, while
 * colours and swipe settings come from config and its sheetContent.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.a
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.i
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.GalleroColor

@Composable
@OptIn(ExperimentalMaterialApi::class)
private fun LazyItemScope.BarcodeListItem(
    index: Int,
    items: List<BarcodeFormattedData>,
    onItemDelete: (String) -> Unit,
    config: FindAndPickScanningMode,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit,
) {
    // The index must be within items, or List.get throws before anything is drawn.
    val item = items[index]
    val dismissState = rememberDismissState()

    val swipeToDelete = dismissState.isDismissed(DismissDirection.EndToStart)

    // Keyed on swipeToDelete, so the effect reruns each time the flag flips. A finished swipe
    // deletes once; after the reset to Default the flag turns false again, and that rerun finds
    // nothing to delete.
    LaunchedEffect(swipeToDelete) {
        dismissItemOnSwipe(dismissState, onItemDelete, item)
    }

    // Both fade specs are null, so the row animates only its placement, with no fade in or out.
    Column(
        modifier = Modifier
            .animateItem(fadeInSpec = null, fadeOutSpec = null)
            .h()
    ) {
        // Swipe support follows config.sheetContent.swipeToDelete.enabled, and the same
        // swipeToDelete object is passed as its configuration.
        MaybeSwipeToDismiss(
            enableSwipeToDelete = config.sheetContent.swipeToDelete.enabled,
            item = item,
            deleteBarcodeConfiguration = config.sheetContent.swipeToDelete,
            dismissState = dismissState,
            itemContent = {
                FindAndPickBarcodeListCell(
                    modifier = Modifier,
                    config = config.sheetContent,
                    manualCountChangeEnabled = manualCountChangeEnabled,
                    manualCountChangeColor = manualCountChangeColor,
                    colorNotFound = config.scanningNotScannedColor,
                    colorFound = config.scanningPartiallyColor,
                    colorScanned = config.scanningCompletedColor,
                    item = item,
                    onCounterPlus = onCounterPlus,
                    onCounterMinus = onCounterMinus,
                    onCounterManual = onCounterManual,
                )
            },
            null
        )
        // The divider is filled with sheetContent.dividerColor and stacked under the cell in the
        // same Column.
        a(
            Modifier
                .i(1.dp)
                .h()
                .background(
                    color = config.sheetContent.dividerColor.colorOrPalette()
                )
        )
    }
}
