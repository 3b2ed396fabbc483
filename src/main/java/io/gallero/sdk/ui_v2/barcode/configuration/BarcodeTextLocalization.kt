package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONObject

/**
 * The texts of the barcode scanner screen. A configuration text "?name" stands for the field
 * [name] of this class (see BarcodeTextLocalization.mappedStrings); the title formats take the
 * counts that their sheets pass.
 */
@Stable
@ApiModel
data class BarcodeTextLocalization(
    var topBarTitle: String = "Scan Barcode",
    var topBarCancelButton: String = "Cancel",
    var userGuidance: String = "Move the finder over a barcode",
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",
    var cameraPermissionEnableCameraButton: String = "Grant permission",
    var cameraPermissionCloseButton: String = "Close",
    var accessibilityDescriptionCameraPermissionEnableCameraButton: String = "Grant camera permission",
    var accessibilityDescriptionCameraPermissionCloseButton: String = "Close the screen without granting the camera permission",
    var accessibilityDescriptionCancelButton: String = "Cancel scanning",
    var accessibilityDescriptionFlashButton: String = "Toggle the flash",
    var accessibilityDescriptionFlipCameraButton: String = "Switch the camera",
    var accessibilityDescriptionZoomButton: String = "Change the zoom",
    var barcodeInfoMappingLoadingMessage: String = "Loading barcode details...",
    var barcodeInfoMappingErrorStateTitle: String = "Connection error!",
    var barcodeInfoMappingErrorStateSubtitle: String = "The barcode details could not be loaded.",
    var barcodeInfoMappingErrorStateRetryButton: String = "Retry",
    var barcodeInfoMappingErrorStateCancelButton: String = "Cancel",
    var completionOverlaySuccessMessage: String = "Scanning completed",
    var singleModeConfirmationCancelButton: String = "Cancel",
    var multipleModeSheetTitle: String = "%d items",
    var sheetPlaceholderTitle: String = "No barcodes here!",
    var sheetPlaceholderSubtitle: String = "The barcodes you scan will appear here.",
    var sheetStartScanningButton: String = "Start scanning",
    var sheetSubmitButton: String = "Submit",
    var sheetClearAllButton: String = "Clear all",
    var sheetResetButton: String = "Reset",
    var manualCountEditDialogTitle: String = "Update count",
    var manualCountEditDialogInfo: String = "Adjust the number of items you scanned.",
    var manualCountEditDialogUpdateButton: String = "Update",
    var manualCountEditDialogCancelButton: String = "Cancel",
    var findAndPickSheetTitle: String = "%d/%d scanned",
    var findAndPickSheetBarcodeItemSubtitle: String = "%d/%d",
    var findAndPickPartialAlertTitle: String = "Incomplete scan!",
    var findAndPickPartialAlertSubtitle: String = "Not all expected barcodes were scanned. Submit anyway?",
    var findAndPickPartialAlertSubmitButton: String = "Submit",
    var findAndPickPartialAlertCancelButton: String = "Keep scanning",
    var findAndPickCompleteAlertTitle: String = "All barcodes found!",
    var findAndPickCompleteAlertSubtitle: String = "All expected barcodes were scanned. Submit the result?",
    var findAndPickCompleteAlertSubmitButton: String = "Submit",
    var findAndPickCompleteAlertCancelButton: String = "Keep scanning",
) : Parcelable {

    /**
     * A missing key keeps its default text.
     */
    constructor(source: Map<String, Any?>) : this() {
        (source["topBarTitle"] as String?)?.let { topBarTitle = it }
        (source["topBarCancelButton"] as String?)?.let { topBarCancelButton = it }
        (source["userGuidance"] as String?)?.let { userGuidance = it }
        (source["cameraPermissionEnableCameraTitle"] as String?)?.let { cameraPermissionEnableCameraTitle = it }
        (source["cameraPermissionEnableCameraExplanation"] as String?)?.let { cameraPermissionEnableCameraExplanation = it }
        (source["cameraPermissionEnableCameraButton"] as String?)?.let { cameraPermissionEnableCameraButton = it }
        (source["cameraPermissionCloseButton"] as String?)?.let { cameraPermissionCloseButton = it }
        (source["accessibilityDescriptionCameraPermissionEnableCameraButton"] as String?)?.let { accessibilityDescriptionCameraPermissionEnableCameraButton = it }
        (source["accessibilityDescriptionCameraPermissionCloseButton"] as String?)?.let { accessibilityDescriptionCameraPermissionCloseButton = it }
        (source["accessibilityDescriptionCancelButton"] as String?)?.let { accessibilityDescriptionCancelButton = it }
        (source["accessibilityDescriptionFlashButton"] as String?)?.let { accessibilityDescriptionFlashButton = it }
        (source["accessibilityDescriptionFlipCameraButton"] as String?)?.let { accessibilityDescriptionFlipCameraButton = it }
        (source["accessibilityDescriptionZoomButton"] as String?)?.let { accessibilityDescriptionZoomButton = it }
        (source["barcodeInfoMappingLoadingMessage"] as String?)?.let { barcodeInfoMappingLoadingMessage = it }
        (source["barcodeInfoMappingErrorStateTitle"] as String?)?.let { barcodeInfoMappingErrorStateTitle = it }
        (source["barcodeInfoMappingErrorStateSubtitle"] as String?)?.let { barcodeInfoMappingErrorStateSubtitle = it }
        (source["barcodeInfoMappingErrorStateRetryButton"] as String?)?.let { barcodeInfoMappingErrorStateRetryButton = it }
        (source["barcodeInfoMappingErrorStateCancelButton"] as String?)?.let { barcodeInfoMappingErrorStateCancelButton = it }
        (source["completionOverlaySuccessMessage"] as String?)?.let { completionOverlaySuccessMessage = it }
        (source["singleModeConfirmationCancelButton"] as String?)?.let { singleModeConfirmationCancelButton = it }
        (source["multipleModeSheetTitle"] as String?)?.let { multipleModeSheetTitle = it }
        (source["sheetPlaceholderTitle"] as String?)?.let { sheetPlaceholderTitle = it }
        (source["sheetPlaceholderSubtitle"] as String?)?.let { sheetPlaceholderSubtitle = it }
        (source["sheetStartScanningButton"] as String?)?.let { sheetStartScanningButton = it }
        (source["sheetSubmitButton"] as String?)?.let { sheetSubmitButton = it }
        (source["sheetClearAllButton"] as String?)?.let { sheetClearAllButton = it }
        (source["sheetResetButton"] as String?)?.let { sheetResetButton = it }
        (source["manualCountEditDialogTitle"] as String?)?.let { manualCountEditDialogTitle = it }
        (source["manualCountEditDialogInfo"] as String?)?.let { manualCountEditDialogInfo = it }
        (source["manualCountEditDialogUpdateButton"] as String?)?.let { manualCountEditDialogUpdateButton = it }
        (source["manualCountEditDialogCancelButton"] as String?)?.let { manualCountEditDialogCancelButton = it }
        (source["findAndPickSheetTitle"] as String?)?.let { findAndPickSheetTitle = it }
        (source["findAndPickSheetBarcodeItemSubtitle"] as String?)?.let { findAndPickSheetBarcodeItemSubtitle = it }
        (source["findAndPickPartialAlertTitle"] as String?)?.let { findAndPickPartialAlertTitle = it }
        (source["findAndPickPartialAlertSubtitle"] as String?)?.let { findAndPickPartialAlertSubtitle = it }
        (source["findAndPickPartialAlertSubmitButton"] as String?)?.let { findAndPickPartialAlertSubmitButton = it }
        (source["findAndPickPartialAlertCancelButton"] as String?)?.let { findAndPickPartialAlertCancelButton = it }
        (source["findAndPickCompleteAlertTitle"] as String?)?.let { findAndPickCompleteAlertTitle = it }
        (source["findAndPickCompleteAlertSubtitle"] as String?)?.let { findAndPickCompleteAlertSubtitle = it }
        (source["findAndPickCompleteAlertSubmitButton"] as String?)?.let { findAndPickCompleteAlertSubmitButton = it }
        (source["findAndPickCompleteAlertCancelButton"] as String?)?.let { findAndPickCompleteAlertCancelButton = it }
    }

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun clone(): BarcodeTextLocalization = copy()

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("topBarTitle", topBarTitle)
        put("topBarCancelButton", topBarCancelButton)
        put("userGuidance", userGuidance)
        put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
        put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
        put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
        put("cameraPermissionCloseButton", cameraPermissionCloseButton)
        put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
        put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)
        put("accessibilityDescriptionCancelButton", accessibilityDescriptionCancelButton)
        put("accessibilityDescriptionFlashButton", accessibilityDescriptionFlashButton)
        put("accessibilityDescriptionFlipCameraButton", accessibilityDescriptionFlipCameraButton)
        put("accessibilityDescriptionZoomButton", accessibilityDescriptionZoomButton)
        put("barcodeInfoMappingLoadingMessage", barcodeInfoMappingLoadingMessage)
        put("barcodeInfoMappingErrorStateTitle", barcodeInfoMappingErrorStateTitle)
        put("barcodeInfoMappingErrorStateSubtitle", barcodeInfoMappingErrorStateSubtitle)
        put("barcodeInfoMappingErrorStateRetryButton", barcodeInfoMappingErrorStateRetryButton)
        put("barcodeInfoMappingErrorStateCancelButton", barcodeInfoMappingErrorStateCancelButton)
        put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
        put("singleModeConfirmationCancelButton", singleModeConfirmationCancelButton)
        put("multipleModeSheetTitle", multipleModeSheetTitle)
        put("sheetPlaceholderTitle", sheetPlaceholderTitle)
        put("sheetPlaceholderSubtitle", sheetPlaceholderSubtitle)
        put("sheetStartScanningButton", sheetStartScanningButton)
        put("sheetSubmitButton", sheetSubmitButton)
        put("sheetClearAllButton", sheetClearAllButton)
        put("sheetResetButton", sheetResetButton)
        put("manualCountEditDialogTitle", manualCountEditDialogTitle)
        put("manualCountEditDialogInfo", manualCountEditDialogInfo)
        put("manualCountEditDialogUpdateButton", manualCountEditDialogUpdateButton)
        put("manualCountEditDialogCancelButton", manualCountEditDialogCancelButton)
        put("findAndPickSheetTitle", findAndPickSheetTitle)
        put("findAndPickSheetBarcodeItemSubtitle", findAndPickSheetBarcodeItemSubtitle)
        put("findAndPickPartialAlertTitle", findAndPickPartialAlertTitle)
        put("findAndPickPartialAlertSubtitle", findAndPickPartialAlertSubtitle)
        put("findAndPickPartialAlertSubmitButton", findAndPickPartialAlertSubmitButton)
        put("findAndPickPartialAlertCancelButton", findAndPickPartialAlertCancelButton)
        put("findAndPickCompleteAlertTitle", findAndPickCompleteAlertTitle)
        put("findAndPickCompleteAlertSubtitle", findAndPickCompleteAlertSubtitle)
        put("findAndPickCompleteAlertSubmitButton", findAndPickCompleteAlertSubmitButton)
        put("findAndPickCompleteAlertCancelButton", findAndPickCompleteAlertCancelButton)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(topBarTitle)
        out.writeString(topBarCancelButton)
        out.writeString(userGuidance)
        out.writeString(cameraPermissionEnableCameraTitle)
        out.writeString(cameraPermissionEnableCameraExplanation)
        out.writeString(cameraPermissionEnableCameraButton)
        out.writeString(cameraPermissionCloseButton)
        out.writeString(accessibilityDescriptionCameraPermissionEnableCameraButton)
        out.writeString(accessibilityDescriptionCameraPermissionCloseButton)
        out.writeString(accessibilityDescriptionCancelButton)
        out.writeString(accessibilityDescriptionFlashButton)
        out.writeString(accessibilityDescriptionFlipCameraButton)
        out.writeString(accessibilityDescriptionZoomButton)
        out.writeString(barcodeInfoMappingLoadingMessage)
        out.writeString(barcodeInfoMappingErrorStateTitle)
        out.writeString(barcodeInfoMappingErrorStateSubtitle)
        out.writeString(barcodeInfoMappingErrorStateRetryButton)
        out.writeString(barcodeInfoMappingErrorStateCancelButton)
        out.writeString(completionOverlaySuccessMessage)
        out.writeString(singleModeConfirmationCancelButton)
        out.writeString(multipleModeSheetTitle)
        out.writeString(sheetPlaceholderTitle)
        out.writeString(sheetPlaceholderSubtitle)
        out.writeString(sheetStartScanningButton)
        out.writeString(sheetSubmitButton)
        out.writeString(sheetClearAllButton)
        out.writeString(sheetResetButton)
        out.writeString(manualCountEditDialogTitle)
        out.writeString(manualCountEditDialogInfo)
        out.writeString(manualCountEditDialogUpdateButton)
        out.writeString(manualCountEditDialogCancelButton)
        out.writeString(findAndPickSheetTitle)
        out.writeString(findAndPickSheetBarcodeItemSubtitle)
        out.writeString(findAndPickPartialAlertTitle)
        out.writeString(findAndPickPartialAlertSubtitle)
        out.writeString(findAndPickPartialAlertSubmitButton)
        out.writeString(findAndPickPartialAlertCancelButton)
        out.writeString(findAndPickCompleteAlertTitle)
        out.writeString(findAndPickCompleteAlertSubtitle)
        out.writeString(findAndPickCompleteAlertSubmitButton)
        out.writeString(findAndPickCompleteAlertCancelButton)
    }

    class Creator : Parcelable.Creator<BarcodeTextLocalization> {
        override fun createFromParcel(parcel: Parcel): BarcodeTextLocalization = BarcodeTextLocalization(
            topBarTitle = parcel.readString()!!,
            topBarCancelButton = parcel.readString()!!,
            userGuidance = parcel.readString()!!,
            cameraPermissionEnableCameraTitle = parcel.readString()!!,
            cameraPermissionEnableCameraExplanation = parcel.readString()!!,
            cameraPermissionEnableCameraButton = parcel.readString()!!,
            cameraPermissionCloseButton = parcel.readString()!!,
            accessibilityDescriptionCameraPermissionEnableCameraButton = parcel.readString()!!,
            accessibilityDescriptionCameraPermissionCloseButton = parcel.readString()!!,
            accessibilityDescriptionCancelButton = parcel.readString()!!,
            accessibilityDescriptionFlashButton = parcel.readString()!!,
            accessibilityDescriptionFlipCameraButton = parcel.readString()!!,
            accessibilityDescriptionZoomButton = parcel.readString()!!,
            barcodeInfoMappingLoadingMessage = parcel.readString()!!,
            barcodeInfoMappingErrorStateTitle = parcel.readString()!!,
            barcodeInfoMappingErrorStateSubtitle = parcel.readString()!!,
            barcodeInfoMappingErrorStateRetryButton = parcel.readString()!!,
            barcodeInfoMappingErrorStateCancelButton = parcel.readString()!!,
            completionOverlaySuccessMessage = parcel.readString()!!,
            singleModeConfirmationCancelButton = parcel.readString()!!,
            multipleModeSheetTitle = parcel.readString()!!,
            sheetPlaceholderTitle = parcel.readString()!!,
            sheetPlaceholderSubtitle = parcel.readString()!!,
            sheetStartScanningButton = parcel.readString()!!,
            sheetSubmitButton = parcel.readString()!!,
            sheetClearAllButton = parcel.readString()!!,
            sheetResetButton = parcel.readString()!!,
            manualCountEditDialogTitle = parcel.readString()!!,
            manualCountEditDialogInfo = parcel.readString()!!,
            manualCountEditDialogUpdateButton = parcel.readString()!!,
            manualCountEditDialogCancelButton = parcel.readString()!!,
            findAndPickSheetTitle = parcel.readString()!!,
            findAndPickSheetBarcodeItemSubtitle = parcel.readString()!!,
            findAndPickPartialAlertTitle = parcel.readString()!!,
            findAndPickPartialAlertSubtitle = parcel.readString()!!,
            findAndPickPartialAlertSubmitButton = parcel.readString()!!,
            findAndPickPartialAlertCancelButton = parcel.readString()!!,
            findAndPickCompleteAlertTitle = parcel.readString()!!,
            findAndPickCompleteAlertSubtitle = parcel.readString()!!,
            findAndPickCompleteAlertSubmitButton = parcel.readString()!!,
            findAndPickCompleteAlertCancelButton = parcel.readString()!!,
        )

        override fun newArray(size: Int): Array<BarcodeTextLocalization?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeTextLocalization> = Creator()
    }
}
