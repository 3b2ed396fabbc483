/*
 * Copies the camera permission's current granted status into the view model's permissionEnabled
 * state each time it is invoked with a coroutine scope.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalPermissionsApi::class)
internal class PermissionGrantedHandler(
    private val viewModel: BaseCreditCardViewModel,
    private val cameraPermissionState: PermissionState
) : (CoroutineScope) -> Unit {
    override fun invoke(checkPermission: CoroutineScope) {
        viewModel.permissionEnabled.value =
            cameraPermissionState.status.isGranted
    }
}
