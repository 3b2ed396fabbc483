/*
 * Callback that stores whether the camera permission is currently granted in the view model's
 * permissionEnabled value. Its (CoroutineScope) -> Unit shape matches the block that
 * CheckPermissionSuspendReference accepts.
 */
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package io.gallero.sdk.ui_v2.document.screen.camera

import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import kotlinx.coroutines.CoroutineScope

internal class PermissionGranted(
    private val viewModel: DocumentCameraViewModel,
    private val cameraPermissionState: PermissionState,
) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
    }
}
