/*
 * Wraps a barcode list cell so it can be swiped from end to start to reveal a trash-icon
 * background, or shows it unwrapped when swiping is off. Both paths go through
 * ListCellOrPlaceholder, so the placeholder rule holds either way. The caller owns the
 * DismissState, so it decides what happens after a completed swipe. Colors come from the
 * SwipeToDelete config.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.SwipeToDismiss
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SwipeToDelete
import io.gallero.sdk.ui_v2.common.GalleroColor

/**
 * SwipeToDismiss and DismissState are experimental Material APIs, so the opt-in is required.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MaybeSwipeToDismiss(
    enabled: Boolean,
    item: BarcodeFormattedData,
    config: SwipeToDelete,
    dismissState: DismissState,
    listCell: @Composable () -> Unit,
    listPlaceholder: (@Composable () -> Unit)?,
) {
    if (enabled) {
        // Only the EndToStart direction is allowed, which is why the background aligns the icon to
        // CenterEnd, the side this swipe uncovers.
        SwipeToDismiss(
            state = dismissState,
            modifier = Modifier.fillMaxWidth(),
            directions = setOf(DismissDirection.EndToStart),
            background = {
                CellBackgroundForDismiss(config)
            },
            dismissContent = {
                ListCellOrPlaceholder(item, listCell, listPlaceholder)
            }
        )
    } else {
        // With swiping off, the same content is shown without any gesture or background.
        ListCellOrPlaceholder(item, listCell, listPlaceholder)
    }
}

// Shows the placeholder, if one is given, while the item is loading or has failed.
@Composable
private fun ListCellOrPlaceholder(
    item: BarcodeFormattedData,
    listCell: @Composable () -> Unit,
    placeholder: @Composable (() -> Unit)?,
) {
    // If no placeholder is given, loading and failed items still show listCell.
    if (placeholder != null && (item.isLoading || item.isError)) {
        placeholder()
    } else {
        listCell()
    }
}

@Composable
private fun CellBackgroundForDismiss(config: SwipeToDelete) {
    // The height is fixed at 114dp, the same as the preview. The end padding keeps the icon 29dp
    // in from the uncovered edge.
    Box(
        Modifier
            .fillMaxWidth()
            .height(114.dp)
            .background(color = config.backgroundColor.colorOrPalette())
            .padding(end = 29.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        // A null contentDescription marks the trash icon as decorative for accessibility.
        Icon(
            painterResource(id = R.drawable.ic_trash),
            null,
            modifier = Modifier
                .size(24.dp),
            tint = config.iconColor.colorOrPalette()
        )
    }
}

@Preview(heightDp = 114, widthDp = 360)
@Composable
private fun SwipeToDismissPreview() {
    // Starts from the default MultipleScanningMode swipe settings and, through apply, overrides
    // both colors on that object before previewing the background alone.
    val conf = MultipleScanningMode().sheetContent.swipeToDelete.apply {
        iconColor = GalleroColor("#AA0000")
        backgroundColor = GalleroColor("#009999")
    }
    CellBackgroundForDismiss(conf)
}
