/*
 * Cancels the scan by switching off the frame handler first, then emitting a Cancelled resource
 * holding the default barcode data.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.viewmodel.Resource
import io.gallero.sdk.ui_v2.common.viewmodel.ResultData

internal suspend fun resultHandler(model: MultipleScanningUseCaseViewModel) {
    model.frameHandler.isEnabled = false
    model.resultFlow.emit(
        Resource.Cancelled(
            ResultData.Barcode.DEFAULT
        )
    )
}
