package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * A single shared instance, so every caller passes the same action object.
 */
internal object ClearSemanticsAction : (SemanticsPropertyReceiver) -> Unit {
    // Sets no semantics, so the overlay stays hidden from accessibility services
    override fun invoke(semantics: SemanticsPropertyReceiver) {}
}
