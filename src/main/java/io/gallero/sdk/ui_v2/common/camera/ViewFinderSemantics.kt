/*
 * Tags a semantics node with a fixed test tag, so tests can locate the main view finder.
 */
package io.gallero.sdk.ui_v2.common.camera

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

internal object ViewFinderSemantics : (SemanticsPropertyReceiver) -> Unit {
    private const val VIEW_FINDER = "VIEW_FINDER"
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTag = VIEW_FINDER
    }
}
