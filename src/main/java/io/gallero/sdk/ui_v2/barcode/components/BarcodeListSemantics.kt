/*
 * Passes each semantics receiver to I1 together with the fixed string SHEET_BARCODE_ITEM_LIST.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.ui.semantics.SemanticsPropertiesKt
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

private object BarcodeListSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) =
        SemanticsPropertiesKt.I1(receiver, "SHEET_BARCODE_ITEM_LIST")
}
