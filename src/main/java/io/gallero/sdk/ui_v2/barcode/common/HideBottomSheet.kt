/*
 * Wraps the suspending hide call of a bottom sheet, so callers must run it in a coroutine.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState

internal suspend fun hideBottomSheet(
    bottomSheetState: BottomSheetState
) {
    bottomSheetState.hide()
}
