package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.ui_v2.common.Palette
import kotlinx.parcelize.Parcelize

/**
 * The configuration of the whole document scanning flow that DocumentScannerActivity (or
 * DocumentScannerView) runs: its screens, their look and texts, and what it produces.
 *
 * @property documentUuid the document to continue; null scans into the draft document.
 * @property cleanScanningSession whether the pages left in the draft document by an earlier
 * session are deleted when the flow starts.
 * @property outputSettings page limit, image size limit and analysis mode of the result.
 * @property screens the camera, review, cropping and reorder screens.
 * @property appearance status bar, navigation bar and top/bottom bar colors.
 * @property palette the colors that the screens' "?sbColor..." references resolve to.
 * @property localization the texts that the screens' "?..." references resolve to.
 * @property keepScreenOn whether the screen stays on while the flow runs.
 */
@Stable
@Parcelize
data class DocumentScanningFlow(
    var documentUuid: String? = null,
    var cleanScanningSession: Boolean = true,
    var outputSettings: DocumentScannerOutputSettings = DocumentScannerOutputSettings(),
    var screens: DocumentScannerScreens = DocumentScannerScreens(),
    var appearance: DocumentFlowAppearanceConfiguration = DocumentFlowAppearanceConfiguration(),
    var palette: Palette = Palette(),
    var localization: DocumentScannerTextLocalization = DocumentScannerTextLocalization(),
    var keepScreenOn: Boolean = true,
) : Parcelable {

    companion object {
        /**
         * The default flow.
         */
        @JvmStatic
        fun default_(): DocumentScanningFlow = DocumentScanningFlow()
    }
}
