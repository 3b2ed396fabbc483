/*
 * Sets a fixed test tag on a semantics receiver, so tests can find the top-slot view finder node
 * by that tag.
 */
package io.gallero.sdk.ui_v2.common.camera

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

internal object TopSlotViewFinderSemantics : (SemanticsPropertyReceiver) -> Unit {
    private const val TOP_SLOT_VIEW_FINDER = "TOP_SLOT_VIEW_FINDER"
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTag = TOP_SLOT_VIEW_FINDER
    }
}
