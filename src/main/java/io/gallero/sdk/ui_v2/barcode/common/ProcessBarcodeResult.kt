/*
 * Emits the action into the model's barcodeActions flow, suspending as emit does.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal suspend fun processBarcodeResult(
    model: MultipleScanningUseCaseViewModel,
    action: BarcodeAction,
) {
    model.barcodeActions.emit(action)
}
