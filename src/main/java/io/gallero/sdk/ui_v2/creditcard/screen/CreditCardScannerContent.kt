/*
 * Builds the credit card scanner screen as a composable run inside a BoxWithConstraintsScope. It
 * first decides whether the camera may be used. In preview mode that is assumed; otherwise the
 * camera permission status is read, copied into the view model and requested while it is denied
 * without a rationale. With permission it lays out a GalleroScaffold whose top bar, floating
 * action bar and body come from separate content classes that share the same config and view
 * model. It then adds the result overlays and the introduction dialog after the scaffold. Without
 * permission it shows the camera permission view instead.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroScaffoldState
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import io.gallero.sdk.ui_v2.common.components.BottomSheetValue
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetState
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetScaffoldState
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.creditcard.components.CreditCardIntroductionDialog
import io.gallero.sdk.ui_v2.creditcard.components.showCompletionOverlay
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps everything the screen needs in constructor fields, so the composable body takes no
 * parameters. The state field is read during composition to choose a result overlay. The
 * onCreditCardScannerClosed callback goes to the back handler, the top bar and the permission
 * view.
 */
internal class CreditCardScannerContent(
    private val enableBackNavigation: Boolean,
    private val config: CreditCardScannerScreenConfiguration,
    private val previewMode: Boolean,
    private val viewModel: BaseCreditCardViewModel,
    private val state: State<BaseCreditCardViewModel.UiState>,
    private val modifier: Modifier,
    private val onCreditCardScannerClosed: (ScannerCloseResult) -> Unit,
    private val context: Context,

    ) {
    @OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterialApi::class)
    @Composable
    public operator fun BoxWithConstraintsScope.invoke() {
        // Declared without a value and assigned exactly once in each branch of the if below, so
        // the compiler can prove it is set before it is read.
        val permissionGranted: Boolean
        val coroutineScope: CoroutineScope = rememberCoroutineScope()
        val bottomSheetState: BottomSheetState =
            rememberBottomSheetState(
                initialValue = BottomSheetValue.Collapsed
            )
        // Back presses are intercepted only when enableBackNavigation is true; otherwise this
        // handler is disabled and does not consume them.
        BackHandler(
            enabled = enableBackNavigation,
            onBack = CloseBottomSheetAction(
                bottomSheetState,
                coroutineScope,
                onCreditCardScannerClosed
            )
        )
        val background: Color = config.backgroundColor.colorOrPalette()
        // Content goes behind the top bar unless it is an opaque solid bar
        val contentBehindTopBar: Boolean =
            config.topBar.backgroundColor.isTransparent() || config.topBar.mode != TopBarMode.SOLID
        if (previewMode) {
            // Previews have no runtime permission, so the camera branch is taken unconditionally
            // and no permission state is created or requested.
            permissionGranted = true
        } else {
            val cameraPermissionState: PermissionState =
                rememberPermissionState(Manifest.permission.CAMERA)
            val grantedHandler: (CoroutineScope) -> Unit =
                PermissionGrantedHandler(
                    viewModel,
                    cameraPermissionState
                )
            // Keyed on the granted flag, so the view model's permissionEnabled is set on first
            // composition and set again every time the flag flips between granted and not granted.
            LaunchedEffect(
                key1 = cameraPermissionState.status.isGranted,
                block = { grantedHandler(this) }
            )
            // Ask for the camera permission while it is denied without a rationale (not in previews)
            if (cameraPermissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
                // Launched once when this branch is entered, not on every recomposition while the
                // status stays Denied(false).
                LaunchedEffect(Unit) {
                    LaunchPermissionRequest(
                        cameraPermissionState
                    )()
                }
            }
            // Read on every recomposition, so once the permission is granted the next composition
            // switches to the camera branch.
            permissionGranted = cameraPermissionState.status.isGranted
        }
        val permissionStatus = permissionGranted

        if (permissionStatus) {
            // Restarts whenever the bottom sheet's current value changes, running
            // SyncCameraHoveredState with the view model and the sheet state again for each new
            // value.
            LaunchedEffect(
                key1 = bottomSheetState.currentValue,
                block = {
                    SyncCameraHoveredState(
                        viewModel,
                        bottomSheetState
                    )(this)
                }
            )

            val rememberBottomSheetScaffoldState: GalleroScaffoldState =
                rememberBottomSheetScaffoldState(
                    bottomSheetState = bottomSheetState
                )
            val previewBitmap by viewModel.previewBitmap.collectAsState()
            // The preview bitmap drives the blur. A null bitmap targets 0 and any bitmap targets
            // 20, and the float animates toward that target. For example, when a bitmap arrives
            // the value eases from 0 to 20, and the scaffold is then blurred with a 20.dp radius.
            val animateFloatAsState: Float =
                animateFloatAsState(
                    targetValue = if (previewBitmap == null) 0f else 20f,
                    label = "animatedBlur"
                )
                    .value
            // Both paddings start at 40.dp. They are held in remembered MutableState and passed to
            // the box content, which receives them as mutable state, so their values survive
            // recomposition.
            val mutableTopPaddingState: MutableState<Dp> = remember { mutableStateOf(40.dp) }
            val mutableBottomPaddingState: MutableState<Dp> = remember { mutableStateOf(40.dp) }
            val density: Density = LocalDensity.current
            val scaffoldModifier: Modifier =
                Modifier
                    .fillMaxSize()
                    .background(color = background)
                    .blur(radius = animateFloatAsState.dp)
            // The sheet's peek height is derived from the safe-area padding through
            // calculateActionBarBottomPadding.
            val bottomPeekHeight = calculateActionBarBottomPadding(getSaveAreaPadding())
            GalleroScaffold(
                modifier = scaffoldModifier,
                scaffoldState = rememberBottomSheetScaffoldState,
                topBar = {
                    CreditCardTopBarContent(config, onCreditCardScannerClosed, viewModel)()
                },
                overlayContentWithTopBar = contentBehindTopBar,
                floatingActionBar = { CreditCardActionBarContent(config, viewModel)() },
                floatingActionBarPosition = FabPosition.Center,
                sheetElevation = 0.dp,
                sheetPickHeight = bottomPeekHeight,
                backgroundColor = background,
                content = {
                    CreditCardScannerBoxContent(
                        modifier,
                        context,
                        config,
                        mutableTopPaddingState,
                        viewModel,
                        mutableBottomPaddingState,
                        background,
                        viewModel.previewBitmap.collectAsState(),
                        density,
                        state,
                        previewMode
                    )(it)
                }
            )
            // The overlays are composed after the scaffold, so they draw above it. Only a
            // ResultState shows an overlay, and its incomplete flag picks which one.
            val value = state.value
            if (value is BaseCreditCardViewModel.UiState.ResultState) {
                if (value.incomplete) {
                    // Incomplete data uses its own overlay configuration with the warning turned
                    // on; a complete result uses the success overlay without a warning.
                    showCompletionOverlay(
                        config.incompleteDataOverlay,
                        showWarning = true
                    )
                } else {
                    showCompletionOverlay(
                        config.successOverlay,
                        showWarning = false
                    )
                }
            }
            // The dialog's visibility follows the view model's processing flow. Dismissing it runs
            // StopProcessingAction on the same view model.
            CreditCardIntroductionDialog(
                showIntroDialog = viewModel.processing.collectAsState(),
                config = config.introScreen,
                onIntroDialogDismiss = StopProcessingAction(viewModel)
            )
        } else {
            GalleroCameraPermissionView(
                modifier = modifier,
                permissionConfig = config.cameraPermission,
                bottomContentPadding = 0.dp,
                onClose = remember(onCreditCardScannerClosed) {
                    // Keyed on the callback, remember keeps a single close action across
                    // recompositions and builds a new one only when onCreditCardScannerClosed
                    // changes.
                    CloseCreditCardScannerAction(onCreditCardScannerClosed)
                },
            )
        }
    }
}
