package io.gallero.sdk.ui_v2.mrz.screen

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the permission check in the caller's scope: onGranted is invoked with that scope.
 */
internal class MrzScannerCheckPermission(private val onGranted: (CoroutineScope) -> Unit) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(checkPermission: CoroutineScope) {
        onGranted.invoke(checkPermission)
    }


}
