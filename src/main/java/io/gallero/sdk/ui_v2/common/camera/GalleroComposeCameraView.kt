/*
 * Hosts a camera preview view inside Compose and draws a configurable viewfinder over it.
 * GalleroComposeCameraView creates the camera view once through AndroidView. On each update it
 * attaches three children in stacking order: a native finder overlay, a ComposeView for the finder
 * content and an optional AR view. The finder overlay reports its finder bounds into shared state,
 * which FinderOverlayContent reads to paint the mask, the stroke and the slot content. Camera
 * settings reach the view through applyGalleroCameraParams, whose keyed effects push each non-null
 * parameter, and the preview fades in once the camera reports it is open.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.Insets
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.R as CameraUiR
import io.gallero.sdk.camera.CameraModule as SdkCameraModule
import io.gallero.sdk.camera.CameraPreviewMode as SdkCameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.camera.ZoomCallback
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.gallero.sdk.R as OverlayUiR

/**
 * Every camera setting is optional: null leaves that setting as the camera view has it, while
 * previewBackgroundColor is always applied. The callbacks are captured only when the view is first
 * created, so passing new lambdas on later recompositions does not change the listeners already
 * registered.
 */
@Composable
fun GalleroComposeCameraView(
    modifier: Modifier = Modifier,
    previewBackgroundColor: Color,
    finderConfiguration: CameraViewFinderOverlay? = null,
    cameraArOverlayView: View? = null,
    cameraPreviewEnabled: Boolean? = null,
    takePictureAction: Flow<TakePictureAction>? = null,
    captureQualityPrioritization: CapturePhotoQualityPrioritization? = null,
    flashEnabled: Boolean? = null,
    snapAnimationEnabled: Boolean? = null,
    minFocusDistanceLock: Boolean? = null,
    zoomFactor: ZoomState? = null,
    zoomRange: ZoomRange? = null,
    pinchToZoomEnabled: Boolean? = null,
    touchToFocusEnabled: Boolean? = null,
    orientationLockMode: OrientationLockMode? = null,
    cameraModule: CameraModule? = null,
    cameraPreviewMode: CameraPreviewMode? = null,
    onViewCreated: (GalleroCameraXView) -> Unit = {},
    onCameraOpened: (GalleroCameraXView) -> Unit = {},
    onPinchToZoom: (Float) -> Unit = {},
    onPictureSnapped: (ByteArray, CaptureInfo) -> Unit = { _, _ -> }
) {
    BoxWithConstraints(
        modifier = modifier.fillMaxSize()
    ) {
        // Flips to true only from the camera-opened listener set in createCameraView, which drives
        // the fade-in below.
        val cameraOpened = remember {
            mutableStateOf(false)
        }

        // The preview fades in once the camera has been opened
        val previewAlpha = animateFloatAsState(if (cameraOpened.value) 1.0f else 0.0f)

        val context = LocalContext.current

        // Handed to the camera view through setLifecycleOwner at factory time only, so the view
        // keeps this owner even if the composition's owner later changes.
        val arScope = LocalLifecycleOwner.current

        // These ids let the update block find children it already added, so each child is attached
        // at most once.
        val finderOverlayId = CameraUiR.id.finder_overlay
        val cameraOverlayViewId = OverlayUiR.id.camera_overlay_view
        val cameraArOverlayViewId = OverlayUiR.id.camera_ar_overlay_view

        // True under Compose tooling previews, where a plain FrameLayout replaces the camera view.
        val isInspectionMode = LocalInspectionMode.current

        // Max constraints in pixels, used only to size the finder overlay in inspection mode.
        val previewSize = IntSize(constraints.maxWidth, constraints.maxHeight)

        // Holds the hosted view so composition can reach it; it stays null until the factory has
        // run.
        val cameraViewState = remember {
            mutableStateOf<FrameLayout?>(null)
        }

        // Finder bounds in pixels, written by the layout listener in createFinderOverlay and read
        // by the ComposeView overlay content.
        val finderCoordinates = remember {
            mutableStateOf(FinderCoordinates.empty())
        }

        // Set from the update block; once it is non-null, composition applies finderConfiguration
        // to the native overlay.
        val finderViewState = remember {
            mutableStateOf<FinderOverlayView?>(null)
        }

        // Runs during composition rather than in a callback, because each parameter is pushed from
        // its own LaunchedEffect keyed by value, and recompositions with unchanged values do
        // nothing.
        cameraViewState.value?.let {
            applyGalleroCameraParams(
                layout = it,
                flashEnabled = flashEnabled,
                snapAnimationEnabled = snapAnimationEnabled,
                minFocusDistanceLock = minFocusDistanceLock,
                zoomFactor = zoomFactor,
                zoomRange = zoomRange,
                pinchToZoomEnabled = pinchToZoomEnabled,
                touchToFocusEnabled = touchToFocusEnabled,
                orientationLockMode = orientationLockMode,
                previewBackgroundColor = previewBackgroundColor,
                captureQualityPrioritization = captureQualityPrioritization,
                cameraPreviewEnabled = cameraPreviewEnabled,
                takePictureAction = takePictureAction,
                cameraModule = cameraModule,
                cameraPreviewMode = cameraPreviewMode,
            )
        }

        finderViewState.value?.let {
            applyFinderConfiguration(
                finderConfiguration = finderConfiguration,
                view = it
            )
        }

        // The factory runs once per AndroidView instance, and update runs after it and again on
        // later recompositions.
        AndroidView(
            factory = {
                createCameraView(
                    useFrame = isInspectionMode,
                    context = context,
                    onPinchToZoom = onPinchToZoom,
                    cameraOpened = cameraOpened,
                    flashEnabled = flashEnabled,
                    zoomFactor = zoomFactor,
                    pinchToZoomEnabled = pinchToZoomEnabled,
                    minFocusDistanceLock = minFocusDistanceLock,
                    onCameraOpened = onCameraOpened,
                    onPictureSnapped = onPictureSnapped,
                    lifecycleOwner = arScope,
                    onViewCreated = onViewCreated
                ).also {
                    // Sets the initial background; later changes go through
                    // applyGalleroCameraParams.
                    it.setBackgroundColor(previewBackgroundColor.toArgb())
                    // Writing this state triggers the recomposition in which
                    // applyGalleroCameraParams first runs against the new view.
                    cameraViewState.value = it
                }
            },
            modifier = Modifier.fillMaxSize().alpha(previewAlpha.value),
            update = { cameraView ->
                val finderOverlayView = cameraView.findViewById<FinderOverlayView>(finderOverlayId).orCreate {
                    createFinderOverlay(
                        context,
                        finderOverlayId,
                        finderCoordinates,
                        isInspectionMode,
                        previewSize
                    ).also {
                        // Added first, so the Compose overlay and the AR view added later draw
                        // above it in the FrameLayout.
                        cameraView.addView(it)
                    }
                }
                finderViewState.value = finderOverlayView

                // Hosts the Compose content drawn on top of the finder
                val composeOverlay = cameraView.findViewById<ComposeView>(cameraOverlayViewId).orCreate {
                    ComposeView(context).apply {
                        id = cameraOverlayViewId
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        cameraView.addView(this)
                    }
                }
                composeOverlay.setContent {
                    // setContent runs on every update and replaces the content with the current
                    // finderConfiguration. Because finderCoordinates.value is read inside the
                    // content, the overlay recomposes whenever the layout listener reports new
                    // bounds.
                    FinderOverlayContent(finderConfiguration, finderCoordinates.value)
                }

                cameraArOverlayView?.let { arOverlayView ->
                    cameraView.findViewById<View>(cameraArOverlayViewId).orCreate {
                        // The caller's view receives this id, which replaces any id it had, so
                        // later updates find it and skip adding it again.
                        arOverlayView.apply {
                            id = cameraArOverlayViewId
                            cameraView.addView(this)
                        }
                    }
                }
            }
        )
    }
}

/**
 * Draws the finder from pixel bounds. The bounds are converted to dp for layout, a Canvas fills
 * everything outside the rounded finder and strokes its edge, and slot boxes place caller content
 * above, on and below the finder. Children declared later draw on top, so finderCorners ends up
 * above every other slot. Example: with density 2, maxHeight 2000 px and a finder bottom of 1400
 * px, the bottom box starts at 700 dp and is 1000 dp minus 700 dp, which is 300 dp tall.
 */
@Composable
private fun FinderOverlayContent(
    finderConfiguration: CameraViewFinderOverlay?,
    finderCoordinates: FinderCoordinates
) {
    val density = LocalDensity.current

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val top = with(density) { finderCoordinates.top.toDp() }
        val bottom = with(density) { finderCoordinates.bottom.toDp() }
        val left = with(density) { finderCoordinates.left.toDp() }
        val right = with(density) { finderCoordinates.right.toDp() }
        val width = with(density) { finderCoordinates.width.toDp() }
        val height = with(density) { finderCoordinates.height.toDp() }
        val maxHeight = constraints.maxHeight

        Box(modifier = Modifier.fillMaxSize()) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The dp values are converted back to pixels, so the rectangle matches
                // finderCoordinates up to rounding; a null cornerRadius gives square corners.
                val finderRect = RoundRect(
                    rect = Rect(Offset(left.toPx(), top.toPx()), Size(width.toPx(), height.toPx())),
                    cornerRadius = CornerRadius(density.run { (finderConfiguration?.cornerRadius ?: 0.dp).toPx() })
                )
                val finderPath = Path().apply { addRoundRect(finderRect) }
                // ClipOp.Difference limits the fill to everything except the finder path, which
                // leaves the finder area clear over the preview.
                finderConfiguration?.fillColor?.let { fillColor ->
                    // Fill everything outside of the finder
                    clipPath(finderPath, clipOp = ClipOp.Difference) {
                        drawRect(fillColor)
                    }
                }
                // The stroke is centered on the path, so half its width falls inside the finder; a
                // null strokeWidth gives 0, which Compose draws as a hairline.
                finderConfiguration?.strokeColor?.let { strokeColor ->
                    drawPath(
                        finderPath,
                        strokeColor,
                        style = Stroke(width = density.run { (finderConfiguration?.strokeWidth ?: 0.dp).toPx() })
                    )
                }
            }
            // finderBackground receives the raw pixel coordinates and draws above the mask and
            // stroke.
            finderConfiguration?.finderBackground?.invoke(finderCoordinates)
        }

        // Area above the finder
        Box(
            modifier = Modifier
                .offset(0.dp, 0.dp)
                .height(top)
                .fillMaxWidth()
                .semantics { }
        ) {
            finderConfiguration?.finderMask?.invoke()
        }

        // Area of the finder itself
        Box(
            modifier = Modifier
                .offset(left, top)
                .size(width, height)
                .semantics { }
        ) {
            finderConfiguration?.finderFrame?.invoke()
        }

        // Area below the finder
        Box(
            modifier = Modifier
                .offset(0.dp, bottom)
                .fillMaxWidth()
                .height(with(density) { maxHeight.toDp() } - bottom)
                .semantics { }
        ) {
            finderConfiguration?.bottomContent?.invoke()
        }

        Box(modifier = Modifier.fillMaxSize()) {
            finderConfiguration?.finderCorners?.invoke(finderCoordinates)
        }
    }
}

/**
 * Builds the view that AndroidView hosts: a bare FrameLayout in inspection mode, otherwise a
 * camera view wired to the Compose callbacks. When the camera opens, the listener marks it open,
 * which starts the fade-in, then starts continuous focus, applies the initial settings and finally
 * notifies the caller. onViewCreated fires last, before AndroidView attaches the view.
 */
private fun createCameraView(
    useFrame: Boolean,
    context: Context,
    onPinchToZoom: (Float) -> Unit,
    cameraOpened: MutableState<Boolean>,
    flashEnabled: Boolean?,
    zoomFactor: ZoomState?,
    pinchToZoomEnabled: Boolean?,
    minFocusDistanceLock: Boolean?,
    onCameraOpened: (GalleroCameraXView) -> Unit,
    onPictureSnapped: (ByteArray, CaptureInfo) -> Unit,
    lifecycleOwner: LifecycleOwner,
    onViewCreated: (GalleroCameraXView) -> Unit,
): FrameLayout = if (useFrame) {
    FrameLayout(context, null)
} else {
    GalleroCameraXView(context, null).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        setZoomListener(object : ZoomCallback {
            override fun onZoom(value: Float) {
                onPinchToZoom(value)
            }
        })

        // Flash, zoom, pinch and focus-lock values here are the ones captured when the factory
        // ran, not later ones. Later changes reach the camera only through the effects in
        // applyGalleroCameraParams.
        setCameraOpenedListener {
            cameraOpened.value = true
            continuousFocus()
            applyCameraSettings(
                this,
                flashEnabled,
                zoomFactor,
                pinchToZoomEnabled,
                minFocusDistanceLock
            )
            onCameraOpened(this)
        }
        setPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                onPictureSnapped(image, captureInfo)
            }
        })

        setLifecycleOwner(lifecycleOwner)

        onViewCreated(this)
    }
}

/**
 * Creates the native finder overlay and gives it an inner FrameLayout as its finder view. That
 * frame's layout listener is the only writer of finderCoordinates and reports the frame's bounds
 * relative to its parent each time it is laid out.
 */
private fun createFinderOverlay(
    context: Context,
    id: Int,
    finderCoordinates: MutableState<FinderCoordinates>,
    useFrame: Boolean,
    size: IntSize
): FinderOverlayView =
    FinderOverlayView(context, null).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setId(id)
        FrameLayout(context).also {
            // Tracks where the finder is laid out
            it.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
                finderCoordinates.value = FinderCoordinates(left, top, right, bottom)
            }
            setFinderView(it)
        }

        // In inspection mode the overlay is sized from the Compose constraints with FILL_IN; with
        // a real camera, no size is set here.
        if (useFrame) {
            applyPreviewSize(
                size.width,
                size.height,
                SdkCameraPreviewMode.FILL_IN
            )
        }
    }

/**
 * Returns the receiver when present, otherwise the result of create; create is responsible for
 * attaching the new view.
 */
private fun <T : View> T?.orCreate(create: () -> T): T {
    return this ?: create()
}

/**
 * Pushes finderConfiguration onto the native overlay whenever a new configuration arrives, and a
 * null configuration changes nothing. When fill and stroke colors are given, the native view gets
 * transparent ones, while FinderOverlayContent paints the real colors in Compose. Dp values become
 * truncated pixels: 1.5 dp at density 2.75 is 4.125 px and becomes 4. Only a new configuration
 * re-runs the effect; a change in density or layout direction alone does not.
 */
@Composable
private fun applyFinderConfiguration(
    finderConfiguration: CameraViewFinderOverlay?,
    view: FinderOverlayView,
) {
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current

    LaunchedEffect(finderConfiguration) {
        finderConfiguration?.let {
            it.fillColor?.let {
                view.setFillColor(Color.Transparent.toArgb())
            }

            it.strokeColor?.let {
                view.setStrokeColor(Color.Transparent.toArgb())
            }

            it.strokeWidth?.let {
                view.setStrokeWidth(density.run { it.toPx() }.toInt())
            }

            it.cornerRadius?.let {
                view.setCornerRadius(density.run { it.toPx() }.toInt())
            }

            it.aspectRatio?.let {
                view.setAspectRatio(listOf(AspectRatio(it.width, it.height)))
            }
            it.padding?.let {
                // Left and right are resolved from the layout direction, so start padding lands on
                // the right in right-to-left layouts.
                view.setPadding(
                    Insets.of(
                        density.run {
                            it.calculateLeftPadding(layoutDirection).toPx()
                        }.toInt(),
                        density.run {
                            it.calculateTopPadding().toPx()
                        }.toInt(),
                        density.run {
                            it.calculateRightPadding(layoutDirection).toPx()
                        }.toInt(),
                        density.run {
                            it.calculateBottomPadding().toPx()
                        }.toInt(),
                    )
                )
            }
            it.margin?.let {
                view.setMarginTop(density.run {
                    it.toPx()
                }.toInt())
            }
            it.innerMargin?.let {
                view.setMarginBottom(density.run {
                    it.toPx()
                }.toInt())
            }
            it.innerPadding?.let {
                view.setInnerPadding(
                    Insets.of(
                        density.run {
                            it.calculateLeftPadding(layoutDirection).toPx()
                        }.toInt(),
                        density.run {
                            it.calculateTopPadding().toPx()
                        }.toInt(),
                        density.run {
                            it.calculateRightPadding(layoutDirection).toPx()
                        }.toInt(),
                        density.run {
                            it.calculateBottomPadding().toPx()
                        }.toInt(),
                    )
                )
            }
            // Called once after all setters, so the overlay redraws with the combined changes.
            view.invalidate()
        }
    }
}

/**
 * Applies each non-null camera parameter through its own LaunchedEffect keyed by that value, so a
 * setter runs when the value first appears and again only when it changes. Turning a parameter
 * back to null removes its effect without resetting the camera. The camera effects need the layout
 * to be a GalleroCameraXView, whereas the background effect runs for any layout and falls back to
 * black.
 */
@Composable
private fun applyGalleroCameraParams(
    layout: FrameLayout,
    flashEnabled: Boolean?,
    snapAnimationEnabled: Boolean?,
    minFocusDistanceLock: Boolean?,
    zoomFactor: ZoomState?,
    zoomRange: ZoomRange?,
    pinchToZoomEnabled: Boolean?,
    touchToFocusEnabled: Boolean?,
    orientationLockMode: OrientationLockMode?,
    previewBackgroundColor: Color?,
    captureQualityPrioritization: CapturePhotoQualityPrioritization?,
    cameraPreviewEnabled: Boolean? = null,
    takePictureAction: Flow<TakePictureAction>? = null,
    cameraModule: CameraModule? = null,
    cameraPreviewMode: CameraPreviewMode? = null
) {
    // In inspection mode the layout is a plain FrameLayout, so view is null and every camera
    // effect below is skipped.
    val view = layout.asViewOrNull<FrameLayout, GalleroCameraXView>()

    view?.apply {
        cameraPreviewEnabled?.let {

            // Follows the latest boolean, calling startPreview for true and stopPreview for false.
            LaunchedEffect(it) {
                if (it) {
                    startPreview()
                } else {
                    stopPreview()
                }
            }
        }

        takePictureAction?.let {
            // Each action the flow emits takes a picture. Collection runs in the effect's scope,
            // so it stops when a different flow is passed or the parameter turns null.
            LaunchedEffect(it) {
                it.onEach { action ->
                    takePicture(
                        action.hideOverlay
                    )
                }.launchIn(this)
            }
        }

        cameraModule?.let {
            LaunchedEffect(it) {
                setCameraModule(
                    it.toCameraModule()
                )
            }
        }
        cameraPreviewMode?.let {
            LaunchedEffect(it) {
                setPreviewMode(
                    it.toCameraPreviewMode()
                )
            }
        }
        flashEnabled?.let {
            LaunchedEffect(it) {
                useFlash(it)
            }
        }
        snapAnimationEnabled?.let {
            LaunchedEffect(it) {
                setImageAnalysisEnabled(it)
            }
        }
        zoomFactor?.let {
            // The ratio is pushed only when isSet is true; an unset ZoomState leaves the current
            // zoom as it is.
            LaunchedEffect(it) {
                if (it.isSet) {
                    setZoomRatio(it.zoomFactor)
                }
            }
        }
        zoomRange?.let {
            LaunchedEffect(it) {
                setPhysicalZoomRange(it)
            }
        }
        pinchToZoomEnabled?.let {
            LaunchedEffect(it) {
                setPinchToZoomEnabled(it)
            }
        }

        captureQualityPrioritization?.let {
            LaunchedEffect(it) {
                // SPEED and BALANCED both clear the max quality and max size flags, QUALITY sets
                // both, and any other value leaves them unchanged.
                when (it) {
                    CapturePhotoQualityPrioritization.SPEED, CapturePhotoQualityPrioritization.BALANCED -> {
                        setForceMaxSnappingQuality(false)
                        setForceMaxSnappingSize(false)
                    }

                    CapturePhotoQualityPrioritization.QUALITY -> {
                        setForceMaxSnappingQuality(true)
                        setForceMaxSnappingSize(true)
                    }

                    else -> {
                        // Do nothing
                    }
                }
            }
        }

        orientationLockMode?.let {
            LaunchedEffect(it) {
                // LANDSCAPE and PORTRAIT each lock through their own call, and NONE releases the
                // lock.
                when (it) {
                    OrientationLockMode.LANDSCAPE -> lockLandscape(true)
                    OrientationLockMode.PORTRAIT -> lockPortrait(true)
                    OrientationLockMode.NONE -> unlockOrientation()
                    else -> {
                        // Do nothing
                    }
                }
            }
        }

        minFocusDistanceLock?.let {
            LaunchedEffect(it) {
                lockMinFocusDistance(it)
            }
        }

        touchToFocusEnabled?.let {
            LaunchedEffect(it) {
                setAutoFocusOnTouch(it)
            }
        }
    }

    // Keyed by color, so a new color repaints the layout behind the preview, including the
    // inspection-mode FrameLayout.
    LaunchedEffect(previewBackgroundColor) {
        layout.setBackgroundColor(
            (previewBackgroundColor ?: Color.Black).toArgb()
        )
    }
}

@Composable
private inline fun <T : View, reified R : View> T?.invokeIfPresent(content: @Composable R.() -> Unit) {
    asViewOrNull<T, R>()?.let {
        content(it)
    }
}

/**
 * Uses as?, so a null receiver or a view of another type gives null instead of throwing.
 */
private inline fun <T : View, reified R : View> T?.asViewOrNull(): R? {
    return this as? R
}

/**
 * Applies the settings captured at view creation, skipping null values. These are direct calls
 * rather than effects, so they run each time the opened listener fires.
 */
private fun applyCameraSettings(
    view: GalleroCameraXView,
    flashEnabled: Boolean?,
    zoomFactor: ZoomState?,
    pinchToZoomEnabled: Boolean?,
    minFocusDistanceLock: Boolean?,
) {
    flashEnabled?.let {
        view.useFlash(it)
    }
    zoomFactor?.let {
        view.setZoomRatio(it.zoomFactor)
    }
    pinchToZoomEnabled?.let {
        view.setPinchToZoomEnabled(it)
    }
    minFocusDistanceLock?.let {
        view.lockMinFocusDistance(it)
    }
}

/**
 * Maps the UI camera choice to the SDK module; BACK_WIDEST maps to the same SDK module as BACK.
 */
fun CameraModule.toCameraModule(): SdkCameraModule {
    return when (this) {
        CameraModule.FRONT -> SdkCameraModule.FRONT
        CameraModule.BACK -> SdkCameraModule.BACK
        CameraModule.BACK_WIDEST -> SdkCameraModule.BACK
    }
}

/**
 * One-to-one mapping of preview modes; the when has no else branch, so any new UI mode must be
 * added here before the code compiles.
 */
fun CameraPreviewMode.toCameraPreviewMode(): SdkCameraPreviewMode {
    return when (this) {
        CameraPreviewMode.FILL_IN -> SdkCameraPreviewMode.FILL_IN
        CameraPreviewMode.FIT_IN -> SdkCameraPreviewMode.FIT_IN
    }
}
