package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object MultipleScanningSheetButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Uses the same "SHEET_BUTTON" string as FindAndPickSheetButtonSemantics; keep both in step.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTag = "SHEET_BUTTON"
    }
}
