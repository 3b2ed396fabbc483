/*
 * Wraps an Accompanist camera PermissionState as a plain no-argument callback, so each invocation
 * starts the system permission request.
 */
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package io.gallero.sdk.ui_v2.document.screen.camera

import com.google.accompanist.permissions.PermissionState

class CameraPermissionRequest(
    private val cameraPermissionState: PermissionState,
) : () -> Unit {
    override fun invoke() {
        cameraPermissionState.launchPermissionRequest()
    }
}
