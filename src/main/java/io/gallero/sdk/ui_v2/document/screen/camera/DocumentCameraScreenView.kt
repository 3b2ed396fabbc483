/*
 * Builds a document-scanning camera screen. It collects the view model's flows into Compose state
 * and checks camera permission. With permission it shows the camera with an AR polygon overlay,
 * guidance hints and a bottom bar; without it, it shows a permission view. When the camera opens,
 * initUiOnCameraReady binds it to the view model and attaches an auto-snapping controller. Two
 * effects then keep that controller's enabled flag in step with the auto-capture and progress
 * state, and the controller also drives a progress polygon drawn in the overlay. A snap preview
 * overlay is drawn last, over everything, shifted to the camera box's root position so its
 * coordinates line up with the camera area.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.ArComposeView
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.rememberViewFinderOverlay
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.components.camera.CheckMarkLayoutAnimation
import io.gallero.sdk.ui_v2.document.components.camera.DocumentPreviewAnimation
import io.gallero.sdk.ui_v2.document.components.camera.CameraIntroductionDialog
import io.gallero.sdk.ui_v2.document.components.camera.MockLayoutAnimation
import io.gallero.sdk.ui_v2.document.components.camera.PolygonOverlayExtension
import io.gallero.sdk.ui_v2.document.components.camera.ProgressPolygonAnimation
import io.gallero.sdk.ui_v2.document.components.camera.GalleroPolygonArOverlay
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentPolygonConfiguration
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFunnelAnimation
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.configuration.UserGuidanceStates
import io.gallero.sdk.ui_v2.document.configuration.UserGuidanceVisibility
import io.gallero.sdk.ui_v2.document.configuration.registerKeyCodeHandler

/**
 * Entry composable for the screen. The BoxWithConstraints and the trailing Box are siblings, so
 * the preview overlay in the trailing Box is drawn above the camera, the bars and the dialogs.
 * onBackClicked reaches only the top bar's cancel action.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun DocumentCameraScreenView(
    modifier: Modifier = Modifier,
    viewModel: DocumentCameraViewModel,
    paddingValues: PaddingValues,
    onBackClicked: () -> Unit = {}
) {
    // The configuration object is captured once per composition. If configurationState is later
    // replaced, code below that reads configuration keeps the first object, while reads through
    // viewModel.configurationState see the new one.
    val configuration = remember { viewModel.configurationState }
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current
    val scope = rememberCoroutineScope()

    // Each collectAsState turns a view model flow into Compose State, so any read of .value below
    // recomposes its scope when the flow emits.
    val autoCaptureEnabled = viewModel.autoSnappingEnabled.collectAsState()
    val currentStep = viewModel.uiSteps.collectAsState()
    val flashButtonVisible = viewModel.flashButtonEnabled.collectAsState()
    val flashEnabled = viewModel.flashEnabled.collectAsState()
    val showProgress = viewModel.showProgress.collectAsState()
    val pagesCount = viewModel.documentCounter.collectAsState()
    val lastPreviewUri = viewModel.lastPageImageUri.collectAsState()
    val pagesCounterVisible = viewModel.counterVisibleState.collectAsState()

    // The top bar object is built once. Title and cancel button are passed as lambdas, so they are
    // read from configuration when the bar draws rather than when it is built.
    val topBar = remember {
        GalleroLocalTopBar(
            title = { configuration.topBarTitle },
            cancelButton = { configuration.topBarBackButton },
            color = viewModel.appearanceConfig.topBarBackgroundColor,
            actions = {
                if (configuration.topBarIntroButton.visible) {
                    // The description text is resolved in composition and then captured by the
                    // semantics block, which only assigns it.
                    val contentDescription = configuration.topBarIntroButton.accessibilityDescription.textValue
                    // enabled collects showProgress inside the actions slot itself, so the help
                    // button greys out during progress even though the remembered topBar is never
                    // rebuilt.
                    IconButton(
                        onClick = { viewModel.onIntroductionClicked() },
                        modifier = Modifier.semantics { this.contentDescription = contentDescription },
                        enabled = !viewModel.showProgress.collectAsState().value
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_help_outline_24),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize().padding(8.dp),
                            tint = configuration.topBarIntroButton.color.colorOrPalette()
                        )
                    }
                }
            }
        )
    }

    // The overlay color comes only from a funnel-style snap feedback. For example, a
    // PageSnapCheckMarkAnimation mode or any other mode yields a transparent color, which only
    // matters if the funnel branch below uses it.
    val snapFeedbackMode = configuration.captureFeedback.snapFeedbackMode
    val overlayColor = if (snapFeedbackMode is PageSnapFunnelAnimation) {
        snapFeedbackMode.overlayColor
    } else {
        GalleroColor(Color.Transparent)
    }.colorOrPalette()

    // The snap preview animation is picked once from the feedback mode, and every branch calls
    // onResultShown when its animation finishes. This one instance is shared by the AR polygon
    // overlay and the full-screen preview box at the end, so both see the same animation state.
    val previewOverlay = remember {
        when (val previewFeedbackMode = configuration.captureFeedback.snapFeedbackMode) {
            is PageSnapFunnelAnimation -> DocumentPreviewAnimation(overlayColor, viewModel.snapPreview, scope) {
                viewModel.onResultShown()
            }
            is PageSnapCheckMarkAnimation -> CheckMarkLayoutAnimation(scope, previewFeedbackMode, viewModel.snapPreview) {
                viewModel.onResultShown()
            }
            else -> {
                MockLayoutAnimation(viewModel.snapPreview) {
                    viewModel.onResultShown()
                }
            }
        }
    }

    // Holds the camera box's position in the root, in pixels. onGloballyPositioned on the camera
    // box writes it, and the trailing preview Box reads it.
    val overlayOffset = remember {
        mutableStateOf(Offset.Zero)
    }
    val density = LocalDensity.current

    // BoxWithConstraints exposes the maximum size, which chooses between the landscape and
    // portrait bar layouts. The key handler forwards every key code to the view model, for example
    // a hardware camera key.
    BoxWithConstraints(
        modifier = modifier
            .registerKeyCodeHandler("Camera Key Handler") {
                viewModel.onKeyCode(it)
            }
            .background(viewModel.configurationState.backgroundColor.colorOrPalette()),
    ) {
        // Constraints are in pixels. Only the two strict comparisons below place a bar, so when
        // width equals height neither bar is composed.
        val widthPx = constraints.maxWidth
        val heightPx = constraints.maxHeight

        Column(modifier = Modifier.fillMaxSize()) {
            // Permissions
            val permissionGranted = if (!isPreview) {
                val cameraPermissionState = rememberPermissionState("android.permission.CAMERA")
                // Copies the current grant into the view model so non-UI code can react to it.
                val onPermissionChanged = {
                    viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
                }
                // Keyed on the grant flag, so this runs on first composition and again each time
                // the grant flips, for example when the user allows the camera from the system
                // dialog.
                LaunchedEffect(cameraPermissionState.status.isGranted) {
                    onPermissionChanged()
                }
                // Ask for the permission right away unless a rationale has to be shown first
                if (cameraPermissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
                    // Launched once when this branch is entered, not on every recomposition
                    // while the status stays Denied(false).
                    LaunchedEffect(Unit) {
                        // The request's result changes the permission status. That recomposes this
                        // screen, and the keyed effect above then reports the new grant to the
                        // view model.
                        cameraPermissionState.launchPermissionRequest()
                    }
                }
                // Becomes the value of the if-expression, so permissionGranted follows the live
                // permission status.
                cameraPermissionState.status.isGranted
            } else {
                true
            }

            // Null until the camera reports it is open and initUiOnCameraReady stores the attached
            // controller. Until then the safe calls below do nothing.
            val autoSnapController = remember { mutableStateOf<DocumentAutoSnappingController?>(null) }
            // This effect and the next share one rule, enabled = auto capture on and no progress,
            // each keyed on one of the two inputs. For example, auto capture on while showProgress
            // turns true sets isEnabled to false, and it turns back on when progress ends.
            LaunchedEffect(autoCaptureEnabled.value) {
                autoSnapController.value?.isEnabled = autoCaptureEnabled.value && !showProgress.value
            }
            LaunchedEffect(showProgress.value) {
                autoSnapController.value?.isEnabled = autoCaptureEnabled.value && !showProgress.value
            }
            // Detaches the controller when the screen leaves composition. If no controller was
            // ever attached, the safe call skips it.
            DisposableEffect(Unit) {
                onDispose {
                    autoSnapController.value?.detach()
                }
            }

            // The top bar's buttons are enabled only while no progress is shown.
            if (permissionGranted) {
                TopBar(topBar, !showProgress.value, onBackClicked)
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f)
                ) {
                    // The camera box. Its root position feeds overlayOffset, and the system-bar
                    // modifier derives icon darkness from the DARK modes and visibility from the
                    // HIDDEN modes in the appearance config.
                    Box(
                        modifier = Modifier
                            .clipToBounds()
                            .weight(1f)
                            .onGloballyPositioned { overlayOffset.value = it.positionInRoot() }
                            .fillMaxWidth()
                            .weight(1f)
                            .galleroSystemBar(
                                statusBarDarkIcons = viewModel.appearanceConfig.statusBarMode == StatusBarMode.DARK,
                                navBarDarkIcons = viewModel.appearanceConfig.navigationBarMode == NavigationBarMode.DARK,
                                isNavigationBarVisible = viewModel.appearanceConfig.navigationBarMode != NavigationBarMode.HIDDEN,
                                isStatusBarVisible = viewModel.appearanceConfig.statusBarMode != StatusBarMode.HIDDEN
                            )
                    ) {
                        // The auto-snap progress colors are resolved here in composition and
                        // handed to initUiOnCameraReady, which builds the progress polygon style
                        // from them.
                        val polygon = configuration.polygon
                        val strokeCaptureColor = polygon.autoSnapProgress.strokeColor.colorOrPalette()
                        val fillCaptureColor = polygon.autoSnapProgress.fillColor.colorOrPalette()
                        // Gallero rect/polygon for auto snap feedback
                        val progressPolygonAnimation = remember { mutableStateOf<ProgressPolygonAnimation?>(null) }
                        // Starts at 40dp, the top hint's minimum height, then takes the measured
                        // hint height. The viewfinder's top padding and the guidance hints' top
                        // padding both follow this value.
                        val topHintSize = remember { mutableStateOf(40.dp) }

                        // A view hosting PolygonOverlay as Compose content. It is passed to the
                        // camera composable as its AR layer so the polygon is drawn over the
                        // camera preview.
                        val arView = ArComposeView(context).apply {
                            setContent {
                                PolygonOverlay(
                                    polygon,
                                    viewModel,
                                    progressPolygonAnimation,
                                    previewOverlay,
                                    density
                                )
                            }
                        }

                        // The camera callbacks route into the view model: each snapped image with
                        // its capture info goes to onPictureTaken, and view creation calls
                        // onCameraOpened. Only onCameraOpened with the camera view sets up binding
                        // and auto snapping.
                        GalleroComposeCamera(
                            Modifier.fillMaxHeight(),
                            viewModel,
                            configuration.backgroundColor.colorOrPalette(),
                            rememberViewFinderOverlay(
                                configuration.viewFinder,
                                topPadding = topHintSize.value,
                                hintHeight = 0.dp,
                                bottomPadding = 0.dp,
                                bottomContent = {}
                            ),
                            arView,
                            onPictureSnapped = { image, captureInfo -> viewModel.onPictureTaken(image, captureInfo) },
                            onViewCreated = { viewModel.onCameraOpened() },
                            onCameraOpened = { cameraView: GalleroCameraXView ->
                                initUiOnCameraReady(
                                    isPreview,
                                    viewModel,
                                    cameraView,
                                    autoSnapController,
                                    autoCaptureEnabled,
                                    configuration,
                                    progressPolygonAnimation,
                                    density,
                                    polygon,
                                    strokeCaptureColor,
                                    fillCaptureColor
                                )
                            }
                        )

                        // Composed after the camera inside the same Box, so the guidance is drawn
                        // on top of the preview.
                        UserGuidance(currentStep, configuration, viewModel, topHintSize.value)

                        Box(modifier = Modifier.fillMaxSize()) {
                            // The top hint is measured after layout, and its height feeds
                            // topHintSize for the viewfinder and the guidance padding.
                            GalleroCameraHint(
                                Modifier
                                    .fillMaxWidth()
                                    .defaultMinSize(minHeight = 40.dp)
                                    .align(Alignment.TopCenter)
                                    .onGloballyPositioned {
                                        // Converts the measured pixel height to dp. For example,
                                        // 120px at density 3.0 gives 40dp.
                                        topHintSize.value = with(density) { it.size.height.toDp() }
                                    },
                                configuration.topUserGuidance.visible,
                                configuration.topUserGuidance.background,
                                configuration.topUserGuidance.title,
                                true,
                                RoundedCornerShape(0.dp)
                            )
                        }
                    }

                    // Landscape: the bar sits beside the camera
                    if (widthPx > heightPx) {
                        // A capture step is either the live step or the user guidance step. Two of
                        // the bar flags need a capture step and no progress, while the third needs
                        // only no progress.
                        val captureStep = currentStep.value is LiveStep || currentStep.value is UserGuidanceStep
                        // The landscape bar fills the height beside the camera and skips the top
                        // and start safe insets.
                        CameraBottomBarHorizontal(
                            Modifier
                                .fillMaxHeight()
                                .background(viewModel.appearanceConfig.bottomBarBackgroundColor.colorOrPalette())
                                .safeContentArea(includeTop = false, includeStart = false)
                                .wrapContentWidth(),
                            configuration.bottomBar,
                            autoCaptureEnabled.value,
                            showProgress.value,
                            flashEnabled.value,
                            !showProgress.value && captureStep,
                            !showProgress.value && captureStep,
                            !showProgress.value,
                            flashButtonVisible.value,
                            onSnapModeClicked = { viewModel.onToggleAutoSnapping() },
                            onSnapClicked = { viewModel.onSnapClicked() },
                            onImportClicked = { viewModel.onImportClicked() },
                            onTorchClicked = { viewModel.onTorchClicked() },
                            onPagesPreviewClicked = { viewModel.onOpenReviewClicked() },
                            pagesCount = pagesCount.value,
                            previewUri = lastPreviewUri.value,
                            showPageCounter = pagesCounterVisible.value
                        )
                    }
                }

                // Portrait: the bar sits below the camera
                if (heightPx > widthPx) {
                    // Same capture-step rule as the landscape bar. Here the bar fills the width
                    // below the camera row and skips only the top safe inset.
                    val captureStep = currentStep.value is LiveStep || currentStep.value is UserGuidanceStep
                    CameraBottomBar(
                        Modifier
                            .fillMaxWidth()
                            .background(viewModel.appearanceConfig.bottomBarBackgroundColor.colorOrPalette())
                            .safeContentArea(includeTop = false)
                            .wrapContentHeight(),
                        configuration.bottomBar,
                        autoCaptureEnabled.value,
                        showProgress.value,
                        flashEnabled.value,
                        !showProgress.value && captureStep,
                        !showProgress.value && captureStep,
                        !showProgress.value,
                        flashButtonVisible.value,
                        onSnapModeClicked = { viewModel.onToggleAutoSnapping() },
                        onSnapClicked = { viewModel.onSnapClicked() },
                        onImportClicked = { viewModel.onImportClicked() },
                        onTorchClicked = { viewModel.onTorchClicked() },
                        onPagesPreviewClicked = { viewModel.onOpenReviewClicked() },
                        pagesCount = pagesCount.value,
                        previewUri = lastPreviewUri.value,
                        showPageCounter = pagesCounterVisible.value
                    )
                }

                // Visibility comes from the view model's flow, and dismissing the dialog calls
                // hideIntroduction.
                CameraIntroductionDialog(
                    viewModel.introductionVisible.collectAsState(),
                    viewModel.configurationState.introduction
                ) {
                    viewModel.hideIntroduction()
                }
            } else {
                // Shown instead of the camera while permission is not granted. Closing it reports
                // the denial to the view model.
                GalleroCameraPermissionView(
                    modifier = Modifier.fillMaxSize(),
                    permissionConfig = configuration.cameraPermission,
                    onClose = { viewModel.onPermissionDeny() }
                )
            }
        }
    }
    // Fills the screen but is offset by the camera box's root position, converted from pixels to
    // dp. For example, a camera box at y = 168px on a density 2.0 screen shifts the overlay down
    // by 84dp, so the preview animation lines up with the camera area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .offset(
                with(density) { overlayOffset.value.x.toDp() },
                with(density) { overlayOffset.value.y.toDp() }
            )
    ) {
        previewOverlay.PreviewOverlay()
    }
}

/**
 * Draws the detected document polygon. Each polygon style is rebuilt from the configuration:
 * cornerRadius and strokeWidth are treated as dp and converted to pixels, so a cornerRadius of 8
 * at density 2.75 becomes 22px.
 */
@Composable
private fun PolygonOverlay(
    polygons: DocumentPolygonConfiguration,
    viewModel: DocumentCameraViewModel,
    progressPolygon: MutableState<ProgressPolygonAnimation?>,
    previewOverlay: PolygonOverlayExtension,
    density: Density
) {
    val strokeColor = polygons.documentNotOk.strokeColor.colorOrPalette()
    val strokeOkColor = polygons.documentOk.strokeColor.colorOrPalette()
    val fillColor = polygons.documentNotOk.fillColor.colorOrPalette()
    val fillOkColor = polygons.documentOk.fillColor.colorOrPalette()
    // Subscribes to the auto-snapping flow, so the overlay recomposes when auto snapping is
    // toggled.
    viewModel.autoSnappingEnabled.collectAsState()
    val overlayEnabled = viewModel.drawPolygon.collectAsState()
    viewModel.configurationState.polygon
    // The overlay reads the detected frame and frame size flows. Its extensions are the progress
    // polygon, once the camera is ready, followed by the snap preview animation.
    GalleroPolygonArOverlay(
        viewModel.detectedFrameState,
        viewModel.frameSizeFlow,
        overlayEnabled.value,
        getOkPolygonStyle = { defaultStyle ->
            defaultStyle.copy(
                viewModel.drawPolygon.value,
                true,
                with(density) { Dp(polygons.documentOk.cornerRadius.toFloat()).toPx() },
                with(density) { Dp(polygons.documentOk.strokeWidth.toFloat()).toPx() },
                strokeOkColor,
                fillOkColor,
                false
            )
        },
        getNotOkPolygonStyle = { defaultStyle ->
            defaultStyle.copy(
                viewModel.drawPolygon.value,
                true,
                with(density) { Dp(polygons.documentNotOk.cornerRadius.toFloat()).toPx() },
                with(density) { Dp(polygons.documentNotOk.strokeWidth.toFloat()).toPx() },
                strokeColor,
                fillColor,
                false
            )
        },
        polygonOverlayExtension = listOfNotNull(progressPolygon.value, previewOverlay)
    )
}

/**
 * Maps the current UI step to a guidance overlay and fades between steps. Detection results and
 * the auto-snapping flag are collected here, so hints react to each detection frame.
 */
@Composable
private fun UserGuidance(
    currentStep: State<UiStep>,
    config: CameraScreenConfiguration,
    viewModel: DocumentCameraViewModel,
    topHintSize: Dp
) {
    val autoSnappingEnabled = viewModel.autoSnappingEnabled.collectAsState()
    val detectionResult = viewModel.detectedFrameState.collectAsState()
    AnimatedContent(
        targetState = currentStep.value,
        modifier = Modifier.fillMaxSize(),
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "user_guidance_content"
    ) { step ->
        when (step) {
            is UserGuidanceStep -> {
                // The user guidance step and the delay step both use the assistance overlay.
                // showFullVersion chooses between the dimmed illustration and the plain hint.
                AssistanceOverlay(
                    Modifier.fillMaxSize(),
                    step.showFullVersion,
                    autoSnappingEnabled.value,
                    config,
                    topHintSize
                )
            }
            is LiveStep -> {
                // In the live step the hint text follows the latest detection status. With no
                // detection yet, the status is null and the default title is shown.
                DetectionStatusHint(
                    detectionResult.value?.detectionStatus,
                    null,
                    autoSnappingEnabled.value,
                    config,
                    topHintSize
                )
            }
            is CapturedStep, is SaveStep, is AnalyzeStep -> {
                // During capture, save and analysis the capturing title replaces detection
                // feedback. The status passed is null, so the inner animation has no status change
                // to animate.
                DetectionStatusHint(
                    null,
                    config.userGuidance.statesTitles.capturing.textValue,
                    autoSnappingEnabled.value,
                    config,
                    topHintSize
                )
            }
            is DelayStep -> {
                AssistanceOverlay(
                    Modifier.fillMaxSize(),
                    step.showFullVersion,
                    autoSnappingEnabled.value,
                    config,
                    topHintSize
                )
            }
            else -> {
                // Any other step shows an empty full-size box, which still takes part in the fade
                // transition.
                Box(modifier = Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * The AnimatedContent is keyed on the detection status, so each status change cross-fades the
 * hint. Text from customText wins over the status-derived text.
 */
@Composable
private fun DetectionStatusHint(
    detectionStatus: DocumentDetectionStatus?,
    customText: String?,
    autoSnappingEnabled: Boolean,
    config: CameraScreenConfiguration,
    topHintSize: Dp
) {
    // Decided from the visibility setting and auto snapping, not from the status.
    val showHint = showUserGuidance(config, autoSnappingEnabled)
    AnimatedContent(
        targetState = detectionStatus,
        modifier = Modifier
            .fillMaxSize()
            .safeContentArea(includeTop = false, includeBottom = false),
        label = "detection_status"
    ) { status ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topHintSize)
        ) {
            // For example, with customText null, status OK and auto snapping off, the
            // captureManual text is used.
            val text = customText ?: detectionStatusText(status, autoSnappingEnabled, config)
            GalleroCameraHint(
                Modifier.wrapContentWidth().align(Alignment.Center),
                showHint,
                config.userGuidance.background,
                config.userGuidance.title.copy(text = text)
            )
        }
    }
}

/**
 * The full version dims the area with the assistance background, shows a tinted illustration and
 * places the hint at the bottom. The short version stays transparent and centres the hint below
 * the top hint's height.
 */
@Composable
private fun AssistanceOverlay(
    modifier: Modifier = Modifier,
    showFullVersion: Boolean,
    autoSnappingEnabled: Boolean,
    config: CameraScreenConfiguration,
    topHintSize: Dp
) {
    Box(
        modifier = modifier
            .composed {
                if (showFullVersion) {
                    background(config.scanAssistanceOverlay.backgroundColor.colorOrPalette())
                } else {
                    background(Color.Transparent)
                }
            }
            .safeContentArea(includeTop = false, includeBottom = false)
            .padding(horizontal = 24.dp)
            .composed {
                if (showFullVersion) {
                    padding(top = 40.dp, bottom = 24.dp)
                } else {
                    padding(top = topHintSize)
                }
            }
    ) {
        if (showFullVersion) {
            // The illustration is decorative. Its semantics are cleared so accessibility services
            // skip it.
            Image(
                painter = painterResource(R.drawable.user_guidance),
                contentDescription = "",
                modifier = Modifier
                    .defaultMinSize(minWidth = 228.dp)
                    .align(Alignment.Center)
                    .clearAndSetSemantics { },
                colorFilter = ColorFilter.tint(config.scanAssistanceOverlay.foregroundColor.colorOrPalette())
            )
        }
        // Uses the same visibility rule as DetectionStatusHint, so assistance and live hints
        // appear under the same settings.
        if (showUserGuidance(config, autoSnappingEnabled)) {
            GalleroCameraHint(
                Modifier
                    .wrapContentWidth()
                    .align(if (showFullVersion) Alignment.BottomCenter else Alignment.Center),
                true,
                config.userGuidance.background,
                config.userGuidance.title
            )
        }
    }
}

/**
 * Picks a hint text for a detection status. Because the when is an expression with no else, it
 * must cover every enum entry, and adding an entry requires a branch here. Null and NOT_ACQUIRED
 * fall back to the default title, while ERROR_TOO_DARK and OK_BUT_TOO_DARK share tooDark.
 */
private fun detectionStatusText(
    status: DocumentDetectionStatus?,
    autoSnappingEnabled: Boolean,
    config: CameraScreenConfiguration
): String {
    return when (status) {
        null -> config.userGuidance.title.text
        DocumentDetectionStatus.OK -> {
            val statesTitles: UserGuidanceStates = config.userGuidance.statesTitles
            // An acceptable document prompts "ready" only when auto snapping will take the
            // picture; otherwise it prompts a manual capture.
            if (autoSnappingEnabled) statesTitles.readyToCapture else statesTitles.captureManual
        }
        DocumentDetectionStatus.OK_BUT_TOO_SMALL -> config.userGuidance.statesTitles.tooSmall
        DocumentDetectionStatus.OK_BUT_BAD_ANGLES -> config.userGuidance.statesTitles.badAngles
        DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO -> config.userGuidance.statesTitles.badAspectRatio
        DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH -> config.userGuidance.statesTitles.orientationMismatch
        DocumentDetectionStatus.OK_BUT_OFF_CENTER -> config.userGuidance.statesTitles.textHintOffCenter
        DocumentDetectionStatus.ERROR_NOTHING_DETECTED -> config.userGuidance.statesTitles.noDocumentFound
        DocumentDetectionStatus.ERROR_TOO_DARK -> config.userGuidance.statesTitles.tooDark
        DocumentDetectionStatus.ERROR_TOO_NOISY -> config.userGuidance.statesTitles.tooNoisy
        DocumentDetectionStatus.NOT_ACQUIRED -> config.userGuidance.title.text
        DocumentDetectionStatus.OK_BUT_TOO_DARK -> config.userGuidance.statesTitles.tooDark
    }
}

/**
 * Runs from the camera-opened callback and does nothing in preview mode. The order is: bind the
 * camera to the view model, attach and configure the controller, store it for the screen's
 * effects, then build the progress polygon from the stored controller.
 */
internal fun initUiOnCameraReady(
    previewMode: Boolean,
    viewModel: DocumentCameraViewModel,
    cameraView: GalleroCameraXView,
    autoSnappingController: MutableState<DocumentAutoSnappingController?>,
    autoCapture: State<Boolean>,
    config: CameraScreenConfiguration,
    progressPolygon: MutableState<ProgressPolygonAnimation?>,
    density: Density,
    polygons: DocumentPolygonConfiguration,
    strokeCaptureColor: Color,
    fillCaptureColor: Color
) {
    if (!previewMode) {
        viewModel.bindCamera(cameraView)
        // The controller watches this camera view and the view model's frame state to decide when
        // to snap.
        val controller = DocumentAutoSnappingController.attach(cameraView, viewModel.frameState)
        // Returning true consumes the snap, so nothing is taken while auto capture is off
        controller.setAutoSnappingCallback {
            // The state is read each time the callback fires, so toggling auto capture takes
            // effect without reattaching the controller.
            val autoCaptureEnabled = autoCapture.value
            !autoCaptureEnabled
        }
        controller.setForceAutofocusBeforeSnap(true)
        controller.setShakeDetectionEnabled(true)
        // The sensitivity setting is converted to Float for the controller.
        controller.setSensitivity(config.cameraConfiguration.autoSnappingSensitivity.toFloat())
        // The initial enabled flag looks only at auto capture. The screen's effects apply the
        // progress check on the next change of either input.
        controller.isEnabled = autoCapture.value
        autoSnappingController.value = controller
        val value = autoSnappingController.value
        progressPolygon.value = if (value != null) {
            // The progress animation follows the controller, styles itself from the auto-snap
            // progress configuration in the same dp-to-pixel way as PolygonOverlay, and receives
            // the auto-capture state.
            ProgressPolygonAnimation(
                value,
                { style ->
                    style.copy(
                        viewModel.drawPolygon.value,
                        true,
                        with(density) { Dp(polygons.autoSnapProgress.cornerRadius.toFloat()).toPx() },
                        with(density) { Dp(polygons.autoSnapProgress.strokeWidth.toFloat()).toPx() },
                        strokeCaptureColor,
                        fillCaptureColor,
                        false
                    )
                },
                autoCapture
            )
        } else {
            null
        }
    }
}

/**
 * ENABLED always shows guidance. AUTO_CAPTURE_ONLY shows it only while auto snapping is on, and
 * any other visibility hides it. Since && binds tighter than ||, AUTO_CAPTURE_ONLY with auto
 * snapping off evaluates to false.
 */
private fun showUserGuidance(config: CameraScreenConfiguration, autoSnappingEnabled: Boolean): Boolean {
    return config.userGuidance.visibility == UserGuidanceVisibility.ENABLED ||
        autoSnappingEnabled && config.userGuidance.visibility == UserGuidanceVisibility.AUTO_CAPTURE_ONLY
}
