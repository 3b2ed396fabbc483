package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.sdk.ui_v2.common.camera.checkPermissionSuspend
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the permission check in the caller's scope. onGranted is reached only through
 * checkPermissionSuspend.
 */
internal class MrzScannerCheckPermission(private val onGranted: (CoroutineScope) -> Unit) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(checkPermission: CoroutineScope) {
        onGranted.checkPermissionSuspend(checkPermission)
    }


}
