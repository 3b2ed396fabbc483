/*
 * Each call wraps a clone of scope.V() in a v1_2 and routes it. While start or end is still null,
 * the snapshot fills both states; after that, it is offered to channel without suspending.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.v1_2
import kotlinx.coroutines.channels.SendChannel

class PreviewConstraintSetUpdate(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<v1_2?>,
    private val end: MutableState<v1_2?>,
    private val channel: SendChannel<v1_2>,
) : () -> Unit {
    override fun invoke() {
        val set = v1_2(scope.V().clone())
        // The first snapshot seeds both states; later ones are handed to the channel.
        if (start.value == null || end.value == null) {
            start.value = set
            // end gets the same instance as start, so the two states begin equal.
            end.value = start.value
        } else {
            // trySend never suspends, so if the channel cannot accept the snapshot, that snapshot
            // is dropped.
            channel.trySend(set)
        }
    }
}
