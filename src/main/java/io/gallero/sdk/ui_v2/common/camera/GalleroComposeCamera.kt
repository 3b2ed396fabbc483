/*
 * Shows a camera preview in Compose only while the host screen is active, and offers a helper that
 * requests camera permission. GalleroComposeCamera first calls handleScreenLifecycle, which keeps
 * the view model's screenState in step with the lifecycle and the composition. Only while that
 * state is Active does it read each view model flow through collectAsState and pass the values to
 * GalleroComposeCameraView, so a change in any flow recomposes the view with the new setting. When
 * the camera opens, its zoom range is saved on the view model before the caller's callback runs.
 * checkPermission runs a block whenever the grant status changes and asks for permission when it
 * is denied without rationale.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.ui.camera.GalleroCameraXView
import kotlinx.coroutines.CoroutineScope

@Composable
@UiComposable
fun GalleroComposeCamera(
    modifier: Modifier = Modifier
        .fillMaxSize(),
    viewModel: GalleroComposeCameraViewModel,
    cameraBackgroundColor: Color = Color.Black,
    finderConfiguration: CameraViewFinderOverlay? = null,
    cameraArOverlayView: View? = null,
    onPictureSnapped: (ByteArray, CaptureInfo) -> Unit = { _, _ -> },
    onViewCreated: (GalleroCameraXView) -> Unit = {},
    onCameraOpened: (GalleroCameraXView) -> Unit = {},
) {
    viewModel.handleScreenLifecycle()
    // Pausing removes GalleroComposeCameraView from composition entirely, and resuming builds it
    // again from the current flow values.
    if (viewModel.screenState.collectAsState().value == ScreenState.Active) {
        GalleroComposeCameraView(
            modifier = modifier,
            previewBackgroundColor = cameraBackgroundColor,
            finderConfiguration = finderConfiguration,
            cameraArOverlayView = cameraArOverlayView,
            cameraPreviewEnabled = viewModel.previewEnabled.collectAsState().value,
            takePictureAction = viewModel.takePictureAction,
            captureQualityPrioritization = viewModel.captureQualityPrioritization,
            flashEnabled = viewModel.flashEnabled.collectAsState().value,
            snapAnimationEnabled = viewModel.snapAnimationEnabled.collectAsState().value,
            minFocusDistanceLock = viewModel.minFocusDistanceLock.collectAsState().value,
            zoomFactor = viewModel.zoomState.collectAsState().value,
            zoomRange = viewModel.zoomRange.collectAsState().value,
            pinchToZoomEnabled = viewModel.pinchToZoomEnabled.collectAsState().value,
            touchToFocusEnabled = viewModel.touchToFocusEnabled.collectAsState().value,
            orientationLockMode = viewModel.orientationLockMode.collectAsState().value,
            cameraModule = viewModel.cameraModule.collectAsState().value,
            cameraPreviewMode = viewModel.cameraPreviewMode.collectAsState().value,
            onViewCreated = onViewCreated,
            onCameraOpened = {
                viewModel.supportedZoomRange = it.zoomRange
                onCameraOpened.invoke(it)
            },
            onPinchToZoom = viewModel::onPinchToZoom,
            onPictureSnapped = onPictureSnapped,
        )
    }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun checkPermission(
    cameraPermissionState: PermissionState,
    permissionGrantedBlock: CoroutineScope.() -> Unit,
) {
    // The effect is keyed on the grant flag, so the block runs on first composition and again each
    // time the flag flips, including a flip to false. The block must check the status itself if it
    // should act only on grant.
    LaunchedEffect(
        cameraPermissionState.status.isGranted,
    ) {
        permissionGrantedBlock.invoke(this)
    }
    // PermissionStatus.Denied is a data class, so this equality matches only a denial without
    // rationale. Granted and Denied(true) both skip the request.
    if (cameraPermissionState.status == PermissionStatus.Denied(
            shouldShowRationale = false
        )
    ) {
        // This is skipped in IDE previews, where LocalInspectionMode is true.
        if (!LocalInspectionMode.current) {
            // Launched once when this branch is entered, not on every recomposition.
            LaunchedEffect(Unit) {
                cameraPermissionState.launchPermissionRequest()
            }
        }
    }
}

@Composable
fun GalleroComposeCameraViewModel.handleScreenLifecycle() {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed on the lifecycle, so if the owner changes, the old observer is removed
    // and a new one is added to the new lifecycle.
    DisposableEffect(lifecycle) {
        val observer = object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                screenState.value = ScreenState.Paused
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                screenState.value = ScreenState.Active
            }
        }
        // An observer added to a lifecycle that is already resumed is sent the missed events at
        // once, so onResume sets Active right away.
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
    // This runs once when the function enters composition and sets Active, whatever lifecycle
    // events arrive.
    LaunchedEffect(true) {
        screenState.value = ScreenState.Active
    }
    DisposableEffect(true) {
        // Leaving composition sets Paused, so the state does not stay Active after the camera
        // screen is gone.
        onDispose {
            screenState.value = ScreenState.Paused
        }
    }
}
