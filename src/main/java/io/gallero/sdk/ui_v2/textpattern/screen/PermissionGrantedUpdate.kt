/*
 * Copies the camera permission's current grant status into the view model's permissionEnabled
 * state. Its function type matches the callback that CameraPermissionCheck accepts.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalPermissionsApi::class)
internal class PermissionGrantedUpdate(
    private val viewModel: BaseTextPatternViewModel,
    private val cameraPermissionState: PermissionState
) : ((CoroutineScope) -> Unit) {
    override operator fun invoke(permissionsScope: CoroutineScope) {
        // Writes true only for a Granted status; a denied or not-yet-requested permission writes
        // false, and the scope argument is ignored.
        viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
    }
}
