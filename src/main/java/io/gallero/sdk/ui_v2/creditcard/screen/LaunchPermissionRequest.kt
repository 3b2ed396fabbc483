package io.gallero.sdk.ui_v2.creditcard.screen

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState

/**
 * Used as a SideEffect body, so it runs after each composition that registers it.
 */
@OptIn(ExperimentalPermissionsApi::class)
internal class LaunchPermissionRequest(
    private val cameraPermissionState: PermissionState
) : () -> Unit {
    override fun invoke() {
        cameraPermissionState.launchPermissionRequest()
    }
}
