/*
 * Wraps the camera PermissionState in a no-argument action that launches the system permission
 * request. The outcome shows up through that state and is not returned here.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState

@OptIn(ExperimentalPermissionsApi::class)
internal class MrzScannerRequestPermissionAction(private val cameraPermissionState: PermissionState) :
    () -> Unit {
    override fun invoke() {
        cameraPermissionState.launchPermissionRequest()
    }
}
