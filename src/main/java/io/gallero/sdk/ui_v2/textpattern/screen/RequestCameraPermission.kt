/*
 * Exposes the camera permission request as a plain no-argument action that can be passed as a
 * callback.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState

@OptIn(ExperimentalPermissionsApi::class)
internal class RequestCameraPermission(
    private val cameraPermissionState: PermissionState
) : () -> Unit {
    override fun invoke() {
        // The outcome is reported later through the permission state's status, not returned here.
        cameraPermissionState.launchPermissionRequest()
    }
}
