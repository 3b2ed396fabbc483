/*
 * Wraps a clone of the layout's constraint state in a new v1_2 and routes it according to whether
 * start and end already hold a value.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.v1_2
import kotlinx.coroutines.channels.k_2

class PagePreviewConstraintLayoutLambda(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<v1_2?>,
    private val end: MutableState<v1_2?>,
    private val channel: k_2<v1_2>,
) : () -> Unit {
    override fun invoke() {
        val constraintState = scope.V()
        val newSet = v1_2(constraintState.clone())
        val startMissing = start.value == null
        val endMissing = end.value == null
        // If start is set but end is null, both are reset to newSet; newSet reaches channel.k only
        // when both are non-null.
        if (startMissing || endMissing) {
            start.value = newSet
            end.value = start.value
        } else {
            channel.k(newSet)
        }
    }
}
