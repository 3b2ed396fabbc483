package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.sdk.ui_v2.common.camera.checkPermissionSuspend
import kotlinx.coroutines.CoroutineScope

internal class CameraPermissionCheck(private val receiver: (CoroutineScope) -> Unit) {
    /**
     * Delegates to the checkPermissionSuspend extension on receiver with the caller's scope.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        receiver.checkPermissionSuspend(scope)
    }
}
