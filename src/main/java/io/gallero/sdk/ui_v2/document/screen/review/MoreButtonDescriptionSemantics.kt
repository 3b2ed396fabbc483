/*
 * Semantics block that sets the content description to the given string;
 * MoreButtonVisibilityContent rebuilds it whenever that string changes.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class MoreButtonDescriptionSemantics(
    private val accessibilityString: String
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(value: SemanticsPropertyReceiver) {
        value.contentDescription = accessibilityString
    }
}
