/*
 * Semantics block that sets no property, leaving the receiver's semantics exactly as passed in.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object BadgeSemanticsLambda : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // NOOP
    }
}
