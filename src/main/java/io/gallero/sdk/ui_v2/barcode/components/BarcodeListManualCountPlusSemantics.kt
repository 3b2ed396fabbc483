/*
 * Sets a fixed test tag on a semantics receiver so Compose UI tests can locate the manual count
 * plus button.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

internal object BarcodeListManualCountPlusSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTag = "MANUAL_COUNT_PLUS_BUTTON"
    }
}
