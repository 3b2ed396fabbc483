package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.ui.semantics.I1
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object SheetButtonSemanticsSecond : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Uses the same "SHEET_BUTTON" string as SheetButtonSemanticsFirst; keep both in step.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) = I1(semantics, "SHEET_BUTTON")
}
