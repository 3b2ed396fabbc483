/*
 * When invoked, copies the current camera permission status into the view model's
 * permissionEnabled state. The coroutine scope argument is ignored, so the value reflects the
 * status only at the moment of the call.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalPermissionsApi::class)
internal class MrzScannerPermissionGranted(
    private val viewModel: BaseMrzViewModel,
    private val cameraPermissionState: PermissionState
) : (CoroutineScope) -> Unit {
    override fun invoke(checkPermission: CoroutineScope) {
        viewModel.permissionEnabled.value =
            cameraPermissionState.status.isGranted
    }
}
