/*
 * Builds the body of the barcode scanner screen: a camera permission gate, then a scaffold with
 * top bar, floating action bar, bottom sheet, camera content and use-case dialogs. invoke derives
 * layout sizes from the surrounding BoxWithConstraintsScope and the top bar mode. Once permission
 * is granted, it wires a shared flow that the frame handler fills with detected results and that
 * mainContent receives for the AR overlay. One sheet state is shared by the back handler, the
 * sheet's "start scanning" buttons, the camera-hovered effect and the scaffold. sheetContent picks
 * the sheet by view model type and casts the use case to the matching mode, so the two must
 * correspond.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.barcode.components.FindAndPickBottomSheet
import io.gallero.sdk.ui_v2.barcode.components.MultipleBarcodesBottomSheet
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.Manifest
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.FabPosition
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.BottomSheetValue
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetScaffoldState
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import dimens.Dimens

/**
 * Renders the bottom sheet for the list-based use cases. useCase is cast to the mode matching the
 * view model type, and a mismatch throws ClassCastException. The multiple-scanning sheet gets
 * plain values read here, so this function recomposes when they change. The find-and-pick sheet
 * gets State objects and reads them itself.
 */
@Composable
internal fun ColumnScope.sheetContent(
  viewModel: BaseBarcodeViewModel,
  useCase: BarcodeUseCase,
  coroutineScope: CoroutineScope,
  sheetState: BottomSheetState
) {
    // Single-scanning and any other view model type fall through with no sheet content.
    when (viewModel) {
      is MultipleScanningUseCaseViewModel -> MultipleBarcodesBottomSheet(
        modifier = run {
          // weight with fill = false lets the sheet use up to the remaining column height but
          // shrink to its content. weight exists only in ColumnScope, hence run on the
          // ColumnScope receiver.
          Modifier
            .fillMaxWidth()
            .weight(1f, fill = false)
        },
        config = useCase as MultipleScanningMode,
        items = viewModel.barcodes.collectAsState().value,
        barcodesCount = viewModel.count.collectAsState().value,
        isLoading = viewModel.isLoading.collectAsState().value,
        submitEnabled = viewModel.submitEnabled.collectAsState().value,
        // "Start scanning" leaves the list and goes back to the camera.
        onStartScanning = { coroutineScope.launch { sheetState.hide() } },
        onClearClick = viewModel::onClearClick,
        onSubmitClick = viewModel::onSubmitClick,
        onItemDelete = viewModel::onItemDelete,
        onCounterPlus = viewModel::onCounterPlus,
        onCounterMinus = viewModel::onCounterMinus,
        onCounterManual = viewModel::onCounterManual,
      )

      is FindAndPickUseCaseViewModel -> FindAndPickBottomSheet(
        modifier = run {
          Modifier
            .fillMaxWidth()
            .weight(1f, fill = false)
        },
        config = useCase as FindAndPickScanningMode,
        items = viewModel.barcodes.collectAsState(),
        count = viewModel.count.collectAsState(),
        submitButtonEnabled = viewModel.submitButtonEnabled.collectAsState(),
        requestedCount = viewModel.requestedCount.collectAsState(),
        onResetClick = viewModel::onResetClick,
        onSubmitClick = viewModel::onSubmitClick,
        onStartScanning = { coroutineScope.launch { sheetState.hide() } },
        onItemReset = viewModel::onItemReset,
        onCounterPlus = viewModel::onCounterPlus,
        onCounterMinus = viewModel::onCounterMinus,
        onCounterManual = viewModel::onCounterManual,
      )
    }
}

/**
 * Unlike the other content classes, this is not a composable lambda, because invoke needs the
 * BoxWithConstraintsScope of the caller to size the layout.
 */
internal class BarcodeScannerViewInternalContent(
    private val enableBackNavigation: Boolean,
    private val configuration: BarcodeScannerScreenConfiguration,
    private val previewMode: Boolean,
    private val viewModel: BaseBarcodeViewModel,
    private val modifier: Modifier,
    private val onBarcodeScannerClosed: (ScannerCloseResult) -> Unit,
    private val context: Context
) {
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    fun invoke(boxScope: BoxWithConstraintsScope) {
        // Remembered without keys, so the use case read on first composition is kept across
        // recompositions.
        val useCase = remember {
            configuration.useCase
        }

        // The when is used as a value, so these three modes cover every BarcodeUseCase. Each reads
        // its own arOverlay.visible, once per composition.
        val showArOverlay = remember {
            when (useCase) {
                is MultipleScanningMode -> {
                    useCase.arOverlay.visible
                }
                is SingleScanningMode -> {
                    useCase.arOverlay.visible
                }
                is FindAndPickScanningMode -> {
                    useCase.arOverlay.visible
                }
            }
        }

        val density = LocalDensity.current
        val coroutineScope = rememberCoroutineScope()
        // Starts collapsed. This single state is handed to the back handler, the sheet buttons,
        // the hover effect and the scaffold, so they all see the same sheet position.
        val sheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)

        // When enableBackNavigation is false, this handler is disabled and back presses go to
        // other handlers.
        BackHandler(
            enabled = enableBackNavigation,
            onBack = barcodeScannerCloseAction(
                scope = coroutineScope,
                bottomSheetState = sheetState,
                onBarcodeScannerClosed = onBarcodeScannerClosed
            )
        )

        // The same resolved color paints the scaffold modifier, the scaffold background and
        // mainContent.
        val backgroundColor = configuration.backgroundColor.colorOrPalette()
        val customTopBarOverlay = run {
            // For example, an opaque top bar color in SOLID mode gives topBarBg true and
            // isSolidMode true. The overlay flag is then false, so the top bar height is
            // subtracted below.
            val topBarBg = !configuration.topBar.backgroundColor.isTransparent()
            val isSolidMode = configuration.topBar.mode == TopBarMode.SOLID
            // Overlay displays when
            // top bar background color is transparent
            // or top bar mode is not [TopBarMode.SOLID]
            !topBarBg || !isSolidMode
        }
        val maxWidth = boxScope.maxWidth
        val maxHeight = boxScope.maxHeight
        // Only a solid, opaque top bar takes space away. For example, a 400.dp height and a 56.dp
        // top bar height give 344.dp; with an overlay top bar the full 400.dp is used.
        val checkedHeight = if (customTopBarOverlay) {
            maxHeight
        } else {
            maxHeight - Dimens.TopBar.height
        }
        val checkedWidth = maxWidth
        // Computed from the top-bar-adjusted size. Viewfinder visibility decides whether the use
        // case is taken into account.
        val findAndPickCameraViewFinderBottomSafeArea = calculateFinderBottomSafeArea(
            screenHeight = checkedHeight,
            screenWidth = checkedWidth,
            useCase = useCase,
            considerUseCase = configuration.viewFinder.visible
        )
        // Starts at 0.dp and is passed as a MutableState to BarcodeScannerContent and mainContent.
        // Reading .value in the scroll-top sum below makes this function recompose when the state
        // changes.
        val actionBarHeightDp = remember {
            mutableStateOf(0.dp)
        }
        // Custom height of the sheet to fit visible content.
        val sheetHeightDp = calculateSheetPickHeight(
            screenHeight = checkedHeight,
            screenWidth = checkedWidth,
            configuration = configuration
        )
        // In preview mode no permission is requested and the camera UI is shown as if granted.
        val permissionGranted = if (!previewMode) {
            val permissionState = rememberPermissionState(
                Manifest.permission.CAMERA
            )
            // Keyed on the grant flag, so the view model is updated each time the permission
            // flips.
            LaunchedEffect(key1 = permissionState.status.isGranted) {
                viewModel.permissionEnabled.value = permissionState.status.isGranted
            }
            // No permission - launch permission request
            if (permissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
                // Launched once when this branch is entered, not on every recomposition.
                LaunchedEffect(Unit) {
                    permissionState.launchPermissionRequest()
                }
            }
            // Read from permission state, so granting access recomposes into the scanner branch.
            permissionState.status.isGranted
        } else {
            true
        }

        if (permissionGranted) {

            // Re-runs each time the sheet settles on a new value, so the camera-hovered state
            // follows the sheet.
            LaunchedEffect(key1 = sheetState.currentValue) {
                updateCameraHovered(viewModel = viewModel, bottomSheetState = sheetState)
            }

            // Remember scaffold state.
            val galleroScaffoldState = rememberBottomSheetScaffoldState(
                bottomSheetState = sheetState
            )

            // Flow of AR results
            // Buffered and shared 1:n
            val mutableSharedFlow = remember {
                // Unlimited buffer capacity
                MutableSharedFlow<BarcodeScannerResult>(
                    extraBufferCapacity = Int.MAX_VALUE
                )
            }

            // Forwards detected frame results to the AR results flow
            val barcodesArResultHandler = remember {
                // Only DetectedResult frames with a non-null value are forwarded. Other frames and
                // null values emit nothing.
                BarcodeScannerFrameHandler.ResultHandler { frameResult ->
                    if (frameResult is FrameResult.DetectedResult) {
                        // runBlocking holds the calling thread until emit returns. The extra
                        // buffer of Int.MAX_VALUE keeps emit from suspending. With no active
                        // collector, a SharedFlow with no replay drops the value.
                        runBlocking {
                            frameResult.value?.let { mutableSharedFlow.emit(it) }
                        }
                    }
                    // Returns false for every frame, whether or not anything was detected.
                    false
                }
            }

            // Peek height, FAB paddings and sheet height all use checkedHeight and checkedWidth,
            // so they agree on the same usable area.
            GalleroScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = backgroundColor
                    ),
                scaffoldState = galleroScaffoldState,
                topBar = { BarcodeScannerTopBarSlot(configuration, onBarcodeScannerClosed) },
                overlayContentWithTopBar = customTopBarOverlay,
                floatingActionBar = { BarcodeScannerContent(checkedWidth.value, density, configuration, actionBarHeightDp, viewModel) },
                floatingActionBarPosition = FabPosition.Center,
                floatingActionBarSheetPadding = getActionBarBottomPadding(
                    screenHeight = checkedHeight,
                    screenWidth = checkedWidth,
                    useCase = useCase
                ),
                // Calculate the FAB bottom padding to be above the sheet peek height and action bar
                // when the sheet hides or peeks.
                floatingActionBarScrollBottom = calculateFabScreenBottomPadding(
                    screenHeight = checkedHeight,
                    screenWidth = checkedWidth,
                    useCase = useCase
                ),
                sheetShape = RoundedCornerShape(
                    topStart = Dimens.Corners.radius,
                    topEnd = Dimens.Corners.radius
                ),
                // Sheet peek height is calculated as the sum of the sheet height, the view finder
                // bottom safe area and the action bar height.
                floatingActionBarScrollTop = sheetHeightDp + findAndPickCameraViewFinderBottomSafeArea + actionBarHeightDp.value,
                sheetBackgroundColor = when(useCase) {
                    is MultipleScanningMode -> {
                        // List-based modes take the sheet color from their own sheet settings.
                        // Single scanning falls back to the palette surface color.
                        useCase.sheetContent.sheetColor.colorOrPalette()
                    }
                    is FindAndPickScanningMode -> {
                        useCase.sheetContent.sheetColor.colorOrPalette()
                    }
                    else -> configuration.palette.sbColorSurface.colorOrPalette()
                },
                sheetPickHeight = sheetHeightDp,
                backgroundColor = backgroundColor,
                sheetContent = { sheetContent(viewModel = viewModel, useCase = useCase, coroutineScope = coroutineScope, sheetState = sheetState) },
                content = {
                    mainContent(
                        it,
                        modifier,
                        showArOverlay,
                        context,
                        configuration,
                        findAndPickCameraViewFinderBottomSafeArea,
                        actionBarHeightDp,
                        viewModel,
                        backgroundColor,
                        useCase,
                        mutableSharedFlow,
                        density,
                        previewMode,
                        barcodesArResultHandler,
                        coroutineScope,
                        sheetState
                    )
                }
            )

            // Dialogs depending on the use case
            when (viewModel) {
                is SingleScanningUseCaseViewModel -> {
                    // One dialog set per view model type; other types show no dialogs.
                    SingleUseCaseDialogs(
                        viewModel = viewModel,
                        configuration = configuration
                    )
                }

                is MultipleScanningUseCaseViewModel -> {
                    MultipleUseCaseDialogs(
                        viewModel = viewModel,
                        configuration = configuration
                    )
                }

                is FindAndPickUseCaseViewModel -> {
                    FindAndPickUseCaseDialogs(
                        viewModel = viewModel,
                        configuration = configuration
                    )
                }
            }
        } else {
            // Shown whenever permission is not granted. The close lambda is remembered per
            // callback so it stays stable across recompositions, and closing reports
            // CancelScanning.
            GalleroCameraPermissionView(
                modifier = modifier,
                permissionConfig = configuration.cameraPermission,
                bottomContentPadding = 0.dp,
                onClose = remember(onBarcodeScannerClosed) {
                    { onBarcodeScannerClosed(CancelScanning) }
                }
            )
        }
    }

}
