/*
 * Wraps a callback that takes a coroutine scope so it can be called as a suspending function with
 * that scope.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import kotlinx.coroutines.CoroutineScope

internal class CameraPermissionCheck(private val receiver: (CoroutineScope) -> Unit) {
    /**
     * Runs receiver with the caller's scope.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        receiver.invoke(scope)
    }
}
