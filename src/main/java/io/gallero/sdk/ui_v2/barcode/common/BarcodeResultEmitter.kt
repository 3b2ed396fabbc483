/*
 * Unwraps a detected frame result and emits its barcode scanner result into the given shared flow.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameResult
import kotlinx.coroutines.flow.MutableSharedFlow

internal suspend fun emitBarcodeResult(
    barcodesFlow: MutableSharedFlow<BarcodeScannerResult>,
    result: FrameResult<BarcodeScannerResult, SdkLicenseError>
) {
    // Callers must pass a DetectedResult; any other FrameResult fails this cast with a
    // ClassCastException.
    barcodesFlow.emit((result as FrameResult.DetectedResult<BarcodeScannerResult, SdkLicenseError>).value())
}
