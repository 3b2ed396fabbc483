/*
 * Semantics block with an empty body, so no property is set on the receiver it is given.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object PagePreviewClearSemanticsLambda : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(clearAndSetSemantics: SemanticsPropertyReceiver) {
        // NOOP
    }
}
