/*
 * Renders the text pattern scanner screen inside a BoxWithConstraints scope and gates all of it on
 * camera permission. The class is built once with the view model, screen configuration, close
 * callback and platform objects. Its invoke composable collects the view model's UI, scanning and
 * dialog flows as Compose state. When permission is granted, or previewMode is set, it lays out a
 * scaffold with a top bar, a centered action bar and the scanner content, and it draws the
 * completion overlay, the dialog wrapper and the introduction dialog on top. Otherwise a camera
 * permission view is shown, and its callback closes the scanner with CancelScanning.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.Manifest
import android.content.Context

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import io.gallero.sdk.ui_v2.common.components.BottomSheetValue
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetScaffoldState
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetState
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.textpattern.components.showCompletionOverlay
import io.gallero.sdk.ui_v2.textpattern.components.TextPatternIntroductionDialog
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

/**
 * Holds everything the screen needs as constructor fields so that invoke takes only the box scope;
 * the previewMode field also bypasses the permission flow.
 */
internal class TextPatternScannerViewInternalBoxContent(
    private val enableBackNavigation: Boolean,
    private val viewModel: BaseTextPatternViewModel,
    private val config: TextPatternScannerScreenConfiguration,
    private val previewMode: Boolean,
    private val modifier: Modifier,
    private val onTextPatternScannerClosed: (ScannerCloseResult) -> Unit,
    private val context: Context,
    private val density: Density
) {
    @OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke(boxScopeInstance: BoxWithConstraintsScope) {
        val scannerCoroutine = rememberCoroutineScope()
        val bottomSheetState: BottomSheetState = rememberBottomSheetState(
            initialValue = BottomSheetValue.Collapsed,
        )
        // The handler is active only while enableBackNavigation is true; each back press builds a
        // CloseScannerAction from the shared sheet state, coroutine scope and close callback and
        // runs it at once.
        BackHandler(enableBackNavigation) {
            CloseScannerAction(
                bottomSheetState,
                scannerCoroutine,
                onTextPatternScannerClosed
            )()
        }
        // Reading these State objects ties recomposition to the view model's flows, so a new
        // emission redraws the parts that read them.
        val uiState = viewModel.uiState.collectAsState()
        val scannerState = viewModel.scanning.collectAsState()
        val dialogHandlerState = viewModel.dialogHandler.collectAsState()

        // Define background color and top bar transparency based on configuration
        val backgroundColor = config.backgroundColor.colorOrPalette()
        // Example: SOLID mode with a transparent colour gives true, SOLID with an opaque colour
        // gives false, and any other mode gives true; the result decides whether content overlays
        // the top bar.
        val topBarTransparent = config.topBar.backgroundColor.isTransparent() ||
            config.topBar.mode != TopBarMode.SOLID

        // In preview mode the camera permission is treated as granted
        val permissionGranted = if (!previewMode) {
            val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)

            val cameraPermissionAction = PermissionGrantedUpdate(viewModel, cameraPermissionState)

            // Keyed on the grant flag, so the effect runs once on entry and again each time the
            // permission flips, passing the effect's coroutine scope to the action.
            LaunchedEffect(cameraPermissionState.status.isGranted) {
                cameraPermissionAction(this)
            }

            // Request the permission once it is denied without a rationale, except in inspection mode
            if (cameraPermissionState.status == PermissionStatus.Denied(shouldShowRationale = false) &&
                !LocalInspectionMode.current
            ) {
                // Launched once when this branch is entered, not on every recomposition while the
                // status stays denied without a rationale.
                LaunchedEffect(Unit) { cameraPermissionState.launchPermissionRequest() }
            }
            // This flag is the value of the whole if-expression, so the grant state decides which
            // of the two branches below is shown.
            cameraPermissionState.status.isGranted
        } else {
            true
        }

        if (permissionGranted) {
            // Keyed on the sheet's current value, so syncCameraHovered runs again each time the
            // sheet settles into a new state.
            LaunchedEffect(bottomSheetState.currentValue) { syncCameraHovered(viewModel, bottomSheetState) }
            val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = bottomSheetState)
            val previewBitmap = viewModel.previewBitmap.collectAsState()
            // The blur animates towards 10 dp while a preview bitmap exists and back towards 0
            // when it is cleared, instead of jumping between the two.
            val blurValue by animateFloatAsState(
                targetValue = if (previewBitmap.value == null) 0.0f else 10.0f,
                label = "animatedBlur"
            )
            // Both sizes start at 40.dp and are remembered across recompositions; they are passed
            // as MutableState, so the scaffold content receives writable state, not copies.
            val topBarBottomSize: MutableState<Dp> = remember { mutableStateOf(40.dp) }
            val topBarTopSize: MutableState<Dp> = remember { mutableStateOf(40.dp) }

            // The content lambda builds a fresh TextPatternScannerScaffoldContent and invokes it
            // with the scaffold's padding values.
            GalleroScaffold(
                modifier = Modifier.fillMaxSize().background(backgroundColor).blur(blurValue.dp),
                scaffoldState = bottomSheetScaffoldState,
                topBar = {
                    TextPatternTopBar(
                        config = config,
                        onTextPatternScannerClosed = onTextPatternScannerClosed,
                        viewModel = viewModel,
                    )
                },
                overlayContentWithTopBar = topBarTransparent,
                floatingActionBar = {
                    TextPatternActionBarSection(
                        config = config,
                        viewModel = viewModel
                    )
                },
                floatingActionBarPosition = FabPosition.Center,
                sheetPickHeight = boxScopeInstance.calculateActionBarBottomPadding(),
                backgroundColor = backgroundColor,
                content = {
                TextPatternScannerScaffoldContent(
                    modifier,
                    context,
                    config,
                    topBarTopSize,
                    topBarBottomSize,
                    viewModel,
                    backgroundColor,
                    previewBitmap,
                    density,
                    previewMode,
                )(it)
            })
            // The overlay is shown only when the confirmation dialog is disabled, and only in the
            // Success or Presentation states; every other state adds nothing.
            if(!config.confirmationAlertDialogEnabled) {
                when (uiState.value) {
                    is BaseTextPatternViewModel.UiState.Success,
                    is BaseTextPatternViewModel.UiState.Presentation -> {
                        showCompletionOverlay(config.successOverlay)
                    }
                    else -> Unit
                }
            }
            // Insets the dialog by 16 dp on the sides, keeps it inside the safe area and leaves 56
            // dp below; the handler value comes from the view model's dialog flow.
            GalleroDialogWrapper(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .safeContentArea()
                    .padding(bottom = 56.dp),
                handler = dialogHandlerState.value
            )
            // The trailing callback builds a StopScanningAction for the view model and runs it.
            TextPatternIntroductionDialog(scannerState, config.introScreen) {
                    StopScanningAction(viewModel)()
                }

        } else {
            // remember is keyed on the close callback, so the wrapping lambda keeps the same
            // identity until that callback changes.
            GalleroCameraPermissionView(modifier, config.cameraPermission, 0.dp, remember(onTextPatternScannerClosed) {
                { onTextPatternScannerClosed(CancelScanning) }
            })
        }
    }
}
