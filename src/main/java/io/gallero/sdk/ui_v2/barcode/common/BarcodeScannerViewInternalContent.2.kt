package io.gallero.sdk.ui_v2.barcode.common

import android.Manifest
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.BottomSheetValue
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetScaffoldState
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import dimens.Sizes

internal class BarcodeScannerViewInternalContent(
    private val enableBackNavigation: Boolean,
    private val configuration: BarcodeScannerScreenConfiguration,
    private val previewMode: Boolean,
    private val viewModel: BaseBarcodeViewModel,
    private val modifier: Modifier,
    private val onBarcodeScannerClosed: (ScannerCloseResult) -> Unit,
    private val context: Context
) : @Composable BoxWithConstraintsScope.() -> Unit {
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun invoke(boxScope: BoxWithConstraintsScope) {
        val useCase = remember {
            configuration.useCase
        }

        // Computed once per composition. Used as an expression, this when must cover every
        // scanning mode.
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
        val sheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)

        // Back handling is registered only when back navigation is enabled; otherwise back presses
        // pass through.
        BackHandler(
            enabled = enableBackNavigation,
            onBack = backNavigationAction(
                sheetState = sheetState,
                coroutineScope = coroutineScope,
                onCloseRequested = onBarcodeScannerClosed
            )
        )

        val backgroundColor = configuration.backgroundColor.colorOrPalette()
        val customTopBarOverlay = run {
            // True when the top bar background is not transparent.
            val topBarBg = !configuration.topBar.backgroundColor.isTransparent()
            val isSolidMode = configuration.topBar.mode == TopBarMode.SOLID
            // Overlay displays when
            // top bar background color is transparent
            // or top bar mode is not [TopBarMode.SOLID]
            !topBarBg || !isSolidMode
        }
        val maxWidth = boxScope.maxWidth
        val maxHeight = boxScope.maxHeight
        // Only a solid, opaque top bar takes space away. For example, a 400.dp width and a 56.dp
        // top bar height give 344.dp; with an overlay top bar the full 400.dp is used.
        val checkedWidth = if (customTopBarOverlay) {
            maxWidth
        } else {
            maxWidth - Sizes.Default.topBarHeight
        }
        val findAndPickCameraViewFinderBottomSafeArea = calculateFinderBottomSafeArea(
            maxHeight = maxHeight,
            maxWidth = checkedWidth,
            useCase = useCase,
            showViewFinder = configuration.viewFinder.visible
        )
        // Starts at 0.dp, so the first peek height leaves out the action bar. Because it is state
        // read during composition, a later change recomposes the peek height.
        val actionBarHeightDp = remember {
            mutableStateOf(0.dp)
        }
        // Custom height of the sheet to fit visible content.
        val sheetHeightDp = calculateSheetPickHeight(
            maxHeight = maxHeight,
            maxWidth = checkedWidth,
            configuration = configuration
        )
        // Preview mode counts as granted, so the scanner UI renders without a camera permission.
        val permissionGranted = if (!previewMode) {
            val permissionState = rememberPermissionState(
                Manifest.permission.CAMERA
            )
            // Keyed on the grant flag, so the view model is updated once at start and again only
            // when the grant changes.
            LaunchedEffect(key1 = permissionState.status.isGranted) {
                viewModel.permissionEnabled.value = permissionState.status.isGranted
            }
            // No permission - launch permission request
            if (permissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
                // The request is launched from SideEffect so it runs after composition succeeds,
                // not during it.
                SideEffect {
                    permissionState.launchPermissionRequest()
                }
            }
            permissionState.status.isGranted
        } else {
            true
        }

        if (permissionGranted) {

            // Reruns each time the sheet settles in a new value; a new value cancels the previous
            // run.
            LaunchedEffect(key1 = sheetState.currentValue) {
                handleSheetState(viewModel = viewModel, sheetState = sheetState)
            }

            // Remember scaffold state.
            val galleroScaffoldState = rememberBottomSheetScaffoldState(
                bottomSheetState = sheetState
            )

            // Flow of AR results
            // Buffered and shared 1:n
            val mutableSharedFlow = remember {
                // Unlimited buffer capacity
                MutableSharedFlow<FrameResult>(
                    extraBufferCapacity = Int.MAX_VALUE
                )
            }

            // Forwards detected frame results to the AR results flow
            val barcodesArResultHandler = remember {
                // Only detected results reach the AR flow; every other frame result is dropped
                // here.
                BarcodeScannerFrameHandler.ResultHandler { frameResult ->
                    if (frameResult is FrameResult.DetectedResult) {
                        // The flow's buffer is unlimited, so emit never suspends and runBlocking
                        // returns at once on the frame handler's thread instead of waiting for
                        // collectors.
                        runBlocking {
                            mutableSharedFlow.emit(frameResult)
                        }
                    }
                    // The handler returns false for every frame, whether or not it forwarded
                    // anything.
                    false
                }
            }

            // Peek height adds three parts. For example, a 120.dp sheet, a 40.dp safe area and a
            // 60.dp action bar give 220.dp.
            GalleroScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = backgroundColor
                    ),
                galleroScaffoldState = galleroScaffoldState,
                topBarContent = { topBarContent(configuration, onBarcodeScannerClosed) },
                isTopBarCustomOverlay = customTopBarOverlay,
                actionBarContent = { actionBarContent(density, checkedWidth, configuration, actionBarHeightDp, viewModel) },
                fabPosition = FabPosition.Center,
                actionBarBottomPadding = getActionBarBottomPadding(
                    maxHeight = maxHeight,
                    maxWidth = checkedWidth,
                    useCase = useCase
                ),
                // Calculate the FAB bottom padding to be above the sheet peek height and action bar
                // when the sheet hides or peeks.
                fabBottomPadding = calculateFabScreenBottomPadding(
                    maxHeight = maxHeight,
                    maxWidth = checkedWidth,
                    useCase = useCase
                ),
                sheetShape = RoundedCornerShape(
                    topStart = Sizes.Default.cornerRadius,
                    topEnd = Sizes.Default.cornerRadius
                ),
                // Sheet peek height is calculated as the sum of the sheet height, the view finder
                // bottom safe area and the action bar height.
                sheetPeekHeight = sheetHeightDp + findAndPickCameraViewFinderBottomSafeArea + actionBarHeightDp.value,
                sheetContainerColor = when(useCase) {
                    is MultipleScanningMode -> {
                        // Only the multiple and find-and-pick modes carry their own sheet color;
                        // other modes fall back to the palette surface color.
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
                    // At most one set of dialogs is composed, chosen by the view model's concrete
                    // type; any other type gets none.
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
            // The close lambda is remembered per callback, so the permission view receives the
            // same instance across recompositions.
            GalleroCameraPermissionView(
                modifier = modifier,
                cameraPermission = configuration.cameraPermission,
                padding = 0.dp,
                onCloseRequested = remember(onBarcodeScannerClosed) {
                    { onBarcodeScannerClosed(ScannerCloseResult.Cancel) }
                }
            )
        }
    }

}
