/*
 * Builds the MRZ scanner screen inside a constraints-aware box. Outside preview mode it gates
 * everything on the camera permission: it either shows the permission view or the full scanner
 * layout. The layout is a scaffold with top bar, floating action bar and scanner content, plus a
 * success overlay and an introduction dialog. One collapsed-by-default bottom sheet state is
 * shared by the back handler, the scaffold and the hover-update effect. Preview mode renders the
 * same layout without any permission handling, so both branches must be changed together.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.Manifest
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.BottomSheetValue
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetScaffoldState
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetState
import io.gallero.sdk.ui_v2.mrz.components.MrzIntroductionDialog
import io.gallero.sdk.ui_v2.mrz.components.showCompletionOverlay
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterialApi::class)
@Composable
internal fun BoxWithConstraintsScope.MrzScannerViewInternalBoxContent(
    enableBackNavigation: Boolean,
    config: MrzScannerScreenConfiguration,
    previewMode: Boolean,
    viewModel: BaseMrzViewModel,
    modifier: Modifier,
    onMrzScannerClosed: (ScannerCloseResult) -> Unit,
    context: Context
) {
    // Scope that outlives single recompositions, handed to the close action so it can run
    // suspending sheet work after a back press.
    val coroutinesScope = rememberCoroutineScope()
    // This one sheet state feeds the back handler, the scaffold state and the visibility-keyed
    // effect, so they all see the same sheet position.
    val state = rememberBottomSheetState(BottomSheetValue.Collapsed)

    // When enableBackNavigation is false the handler is disabled and back presses fall through to
    // the next registered dispatcher callback.
    BackHandler(enabled = enableBackNavigation) {
        CloseMrzScanner(state, coroutinesScope, onMrzScannerClosed)()
    }
    val backgroundColor = config.backgroundColor.colorOrPalette()
    // The top bar counts as transparent if its colour is transparent or its mode is anything other
    // than SOLID; content is then laid out underneath the bar.
    val transparentTopBar = config.topBar.backgroundColor.isTransparent() || config.topBar.mode != TopBarMode.SOLID

    if (!previewMode) {
        val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
        // Keyed on the granted flag, so the effect restarts whenever the permission flips; for
        // example, a grant from false to true runs the lambda again in a fresh coroutine.
        LaunchedEffect(key1 = cameraPermissionState.status.isGranted) {
            MrzScannerPermissionGranted(viewModel, cameraPermissionState)(this)
        }
        // The request is launched automatically only in the Denied state where no rationale is
        // due, and never in inspection mode. The rationale-required case falls through to the
        // permission view below.
        if (cameraPermissionState.status == PermissionStatus.Denied(shouldShowRationale = false) && !LocalInspectionMode.current) {
            // Launched once when this branch is entered, not on every recomposition while this
            // condition holds.
            LaunchedEffect(Unit) {
                cameraPermissionState.launchPermissionRequest()
            }
        }
        if (cameraPermissionState.status.isGranted) {
            // Restarts each time the sheet switches between visible and hidden, so the view model
            // is updated from the current sheet state.
            LaunchedEffect(key1 = state.isVisible()) { UpdateCameraHovered(viewModel, state)(this) }
            val scaffoldState = rememberBottomSheetScaffoldState(
                bottomSheetState = state
            )
            // A non-null frozen preview blurs the whole scaffold by an animated radius that goes
            // to 10dp; null animates it back to 0dp.
            val blurState = viewModel.frozenPreview.collectAsState()
            val animatedBlur by animateFloatAsState(if (blurState.value == null) 0f else 10f, label = "animatedBlur")
            // Both limits start at 40dp and are remembered mutable state. The content composable
            // receives the state objects themselves, so it can change them across recompositions.
            val topLimit = remember { mutableStateOf(40.dp) }
            val bottomLimit = remember { mutableStateOf(40.dp) }
            val density = LocalDensity.current
            GalleroScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
                    .blur(radius = animatedBlur.dp),
                scaffoldState = scaffoldState,
                topBar = MrzTopBarContent(config, onMrzScannerClosed, viewModel),
                overlayContentWithTopBar = transparentTopBar,
                floatingActionBar = MrzActionBarContent(config, viewModel),
                floatingActionBarPosition = FabPosition.Center,
                sheetElevation = 0.dp,
                sheetPickHeight = actionBarBottomPadding(),
                backgroundColor = backgroundColor,
            ) {
                // The function returns a composable lambda, which is invoked with the scaffold's
                // content argument.
                MrzScannerBoxContent(
                    modifier,
                    context,
                    config,
                    topLimit,
                    viewModel,
                    bottomLimit,
                    backgroundColor,
                    blurState,
                    density,
                    previewMode
                )(it)
            }
            val uiState by viewModel.uiState.collectAsState()
            // The completion overlay is shown only for the Presentation and Success UI states;
            // every other state leaves it hidden.
            if (uiState is BaseMrzViewModel.UiState.PresentationState ||
                uiState is BaseMrzViewModel.UiState.SuccessState
            ) {
                showCompletionOverlay(config.successOverlay)
            }
            // Visibility follows the view model's guidanceVisible flow. Dismissing the dialog
            // calls back into the view model, which controls whether it appears again.
            MrzIntroductionDialog(
                showIntroDialog = viewModel.guidanceVisible.collectAsState(),
                config = config.introScreen
            ) {
                viewModel.dismissUserGuidance()
            }
        } else {
            // Shown for any non-granted status, including the rationale case. Closing it reports
            // CancelScanning to the caller.
            GalleroCameraPermissionView(
                modifier = modifier,
                permissionConfig = config.cameraPermission,
                bottomContentPadding = 0.dp,
            ) {
                onMrzScannerClosed(CancelScanning)
            }
        }
    } else {
        // Preview mode skips the permission check
        LaunchedEffect(key1 = state.isVisible()) { UpdateCameraHovered(viewModel, state)(this) }
        // From here to the end the granted-branch layout is repeated unchanged, except that
        // previewMode is true when passed to the content.
        val scaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = state
        )
        val blurState = viewModel.frozenPreview.collectAsState()
        val animatedBlur by animateFloatAsState(if (blurState.value == null) 0f else 10f, label = "animatedBlur")
        val topLimit = remember { mutableStateOf(40.dp) }
        val bottomLimit = remember { mutableStateOf(40.dp) }
        val density = LocalDensity.current

        // Any change to the scaffold parameters in the granted branch must be mirrored here, or
        // preview output will diverge from the real screen.
        GalleroScaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .blur(radius = animatedBlur.dp),
            scaffoldState = scaffoldState,
            topBar = MrzTopBarContent(config, onMrzScannerClosed, viewModel),
            overlayContentWithTopBar = transparentTopBar,
            floatingActionBar = MrzActionBarContent(config, viewModel),
            floatingActionBarPosition = FabPosition.Center,
            sheetElevation = 0.dp,
            sheetPickHeight = actionBarBottomPadding(),
            backgroundColor = backgroundColor,
        ) {
            MrzScannerBoxContent(
                modifier,
                context,
                config,
                topLimit,
                viewModel,
                bottomLimit,
                backgroundColor,
                blurState,
                density,
                previewMode
            )(it)
        }
        // Same overlay rule as the granted branch: only the Presentation and Success states show
        // it.
        val uiState by viewModel.uiState.collectAsState()
        if (uiState is BaseMrzViewModel.UiState.PresentationState ||
            uiState is BaseMrzViewModel.UiState.SuccessState
        ) {
            showCompletionOverlay(config.successOverlay)
        }
        MrzIntroductionDialog(
            showIntroDialog = viewModel.guidanceVisible.collectAsState(),
            config = config.introScreen
        ) {
            viewModel.dismissUserGuidance()
        }
    }
}
