/*
 * True only when enabled, not loading, the camera is not busy and the manual edit dialog data is
 * null.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData

suspend fun scanProcessingEnabled(
    isEnabled: Boolean,
    cameraBusy: Boolean,
    manualEditDialogData: ManualEditDialogData?,
    aggregatedIsLoading: Boolean,
) = isEnabled and
        !aggregatedIsLoading and
        cameraBusy.not() and
        manualEditDialogData.run { this == null }
