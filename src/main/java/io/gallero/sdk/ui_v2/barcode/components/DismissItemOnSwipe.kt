/*
 * Deletes a swiped barcode item and then rearms its dismiss state for later swipes.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.animation.core.tween
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun dismissItemOnSwipe(
    dismissState: DismissState,
    onItemDelete: (String) -> Unit,
    item: BarcodeFormattedData,
) {
    // The effect also runs when the flag becomes false, so the state is checked again here.
    if (dismissState.isDismissed(DismissDirection.EndToStart)) {
        onItemDelete(item.uuid)
        // A 1 ms tween snaps the state back to Default, which clears isDismissed.
        dismissState.animateTo(
            DismissValue.Default,
            tween(durationMillis = 1)
        )
    }
}
