package io.gallero.sdk.ui_v2.creditcard.screen

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState

/**
 * Run from a LaunchedEffect, so it runs once when the effect enters composition.
 */
@OptIn(ExperimentalPermissionsApi::class)
internal class LaunchPermissionRequest(
    private val cameraPermissionState: PermissionState
) : () -> Unit {
    override fun invoke() {
        cameraPermissionState.launchPermissionRequest()
    }
}
