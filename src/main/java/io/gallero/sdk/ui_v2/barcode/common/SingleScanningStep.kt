package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

/**
 * Steps of a single-barcode scan. The three objects carry no data. The other steps hold the
 * detected item and, being plain classes, compare by identity rather than by contents.
 */
sealed class SingleScanningStep {

    /**
     * Permission denied step.
     */
    data object PermissionDenied : SingleScanningStep()

    /**
     * Scanning step.
     */
    data object Scanning : SingleScanningStep()

    /**
     * License error step.
     */
    data object LicenseError : SingleScanningStep()

    /**
     * Loading state for the result. [item] - detected barcode.
     */
    class LoadingData(val item: BarcodeItem) : SingleScanningStep()

    /**
     * Success state. [item] - detected barcode.
     */
    class Success(val item: BarcodeItem) : SingleScanningStep()

    /**
     * Mapping failure state.
     * [item] - detected barcode.
     */
    class MappingFailure(val item: BarcodeItem) : SingleScanningStep()

    /**
     * Presenting the result. [item] - detected barcode, [data] - data that should be displayed.
     */
    class PresentingResult(val item: BarcodeItem, val data: BarcodeFormattedData) : SingleScanningStep()
}
