package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ValueAnimator
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.util.isDefault
import io.gallero.sdk.util.view.PolygonViewHelper
import java.util.Collections
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Updates the polygon state from one detected frame and waits for all style, status, auto-snap and
 * animation work to finish before returning.
 */
private suspend fun processDetectedFrame(
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    finderRect: Ref.ObjectRef<Rect?>,
    orientation: Ref.IntRef,
    polygonOverlayExtension: List<PolygonOverlayExtension?>,
    polygonState: PolygonState,
    frame: DocumentScannerFrameHandler.DetectedFrame?,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean,
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    polygonHelper: PolygonViewHelper,
) {
    withContext(Dispatchers.Default) {
        // Without a known frame size nothing changes, so the previous polygon stays shown.
        if (frameWidth.element == 0 || frameHeight.element == 0) return@withContext

        // Rotate the polygon by the orientation only when no finder rect is set
        val rotation =
            if (finderRect.element == Rect.Zero) orientation.element else 0
        // Only the first AutoSnappingController is used; null entries never match.
        val autoSnap =
            polygonOverlayExtension.firstOrNull { it is AutoSnappingController } as? AutoSnappingController

        val rotatedPolygon = frame?.polygon?.run {
            val list = this.toMutableList()
            // Shifts the corner order one place per 90 degrees, e.g. 270 shifts by 3. Integer
            // division drops any remainder, so 45 gives no shift.
            Collections.rotate(list, rotation / 90)
            list.toList()
        } ?: emptyList()

        polygonState.setPolygon(rotatedPolygon)

        // A null frame or polygon arrives here as an empty list and hides the overlay.
        if (polygonState.polygon.isEmpty() || polygonState.polygon.isDefault()) {
            polygonState.setVisible(false)
            polygonState.startAnimation()
        } else {
            joinAll(
                launch(Dispatchers.Default) {
                    val status = frame?.detectionStatus ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED
                    polygonState.setPolygonOk(isPolygonOk(status))
                },
                launch(Dispatchers.Default) {
                    polygonState.getOkPolygonStyleJob(
                        getOkPolygonStyle,
                        defaultPolygonStyle
                    )
                },
                launch(Dispatchers.Default) {
                    polygonState.getNotOkPolygonStyleJob(
                        getNotOkPolygonStyle,
                        defaultPolygonStyle
                    )
                },
                launch(Dispatchers.Default) { autoSnap?.updatePolygonStyle() },
                launch(Dispatchers.Main) {
                    applyPolygonAnimationJob(polygonState, polygonHelper)
                },
            )
        }
    }
}

private suspend fun PolygonState.getOkPolygonStyleJob(
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
) {
    setOkPolygonStyle(getOkPolygonStyle(defaultPolygonStyle))
}

private suspend fun PolygonState.getNotOkPolygonStyleJob(
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
) {
    setNotOkPolygonStyle(getNotOkPolygonStyle(defaultPolygonStyle))
}

private const val HALF_VALUE = 0.5f

/**
 * Default style for polygon overlay.
 */
internal val DefaultPolygonStyle: PolygonStyle = PolygonStyle(
    true,
    true,
    0f,
    2f,
    Color.White,
    Color.White.copy(alpha = 0.5f),
    true
)

/**
 * A composable that renders a polygon overlay on top of a document scanner view.
 *
 * It synchronizes document detection results with a camera frame to display a dynamic polygon
 * around the detected document, with animations and custom styling.
 *
 * @param resultFlow The stream of document detection results from the frame handler.
 * @param frameFlow The stream of preview frames from the frame handler.
 * @param drawPolygon Whether to draw the polygon shape.
 * @param isPolygonOk A lambda to determine if the current detected polygon is in a "good" state.
 * @param getOkPolygonStyle A lambda to customize the polygon style for the "good" state.
 * @param getNotOkPolygonStyle A lambda to customize the polygon style for the "not good" state.
 * @param polygonOverlayExtension A list of extensions to add custom drawing to the overlay.
 */
@Composable
fun GalleroPolygonArOverlay(
    resultFlow: SharedFlow<DocumentScannerFrameHandler.DetectedFrame?>,
    frameFlow: SharedFlow<FrameHandlerBase.PreviewFrame>,
    drawPolygon: Boolean = true,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean = { it == DocumentDetectionStatus.OK },
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    polygonOverlayExtension: List<PolygonOverlayExtension> = emptyList(),
) {
    val defaultPolygonStyle = remember {
        DefaultPolygonStyle
    }

    val polygonState = remember {
        PolygonState(defaultPolygonStyle).apply {
            // The springs are created once, one per coordinate, so x and y of each corner animate
            // independently.
            if (animations.isEmpty()) {
                // One spring animation per polygon coordinate
                val positionAnimations = points.indices.map { index ->
                    SpringAnimation(this, ObjectPosition(index), points[index]).apply {
                        spring.setStiffness(300f)
                        spring.setDampingRatio(0.9f)
                    }
                }
                animations = positionAnimations
            }
        }
    }

    /**
     * Holds the [Path] object that will be drawn.
     * This state is updated on every animation frame to reflect the interpolated vertex positions.
     * It links the animation logic in [ValueAnimator]
     * with the rendering logic in the [Canvas] indirectly calling [drawPolygonOverlay].
     *
     * - **Initialization**: An empty path is created initially.
     * - **Updates**: The animator's update listener creates a new [Path] from the current
     *   [PolygonState.currentPoints] and assigns it to this state. This change in value
     *   causes the Compose `Canvas` to redraw the new path.
     * - **Usage**: The [drawPolygonOverlay] function reads this path to render the polygon.
     */
    val path = remember {
        mutableStateOf(Path())
    }
    val polygonHelper: PolygonViewHelper = remember { PolygonViewHelper() }
    val view = LocalView.current
    val frameAnimator = remember {
        // This animator serves only as a per-frame ticker and its int value is never read. With a
        // 1000 ms duration and infinite restarts it keeps firing until it is cancelled in
        // onDispose.
        ValueAnimator.ofInt(view.display.refreshRate.toInt()).apply {
            duration = 1000
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { _ ->
                polygonOverlayExtension.forEach { it.updatePoints(polygonState.currentPoints) }
                // Assigning a new Path instance changes the state value, and that makes the Canvas
                // redraw on every tick.
                path.value = createPathFromPoints(polygonState.currentPoints)
            }
        }
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // The helper is laid out to the box size in pixels, so polygon coordinates map onto this
        // overlay.
        polygonHelper.setLayout(
            0,
            0,
            density.run { maxWidth.toPx().toInt() },
            density.run { maxHeight.toPx().toInt() })
        var frameRotation = remember { 0 }
        var frameBounds = remember { Rect.Zero }
        var frameWidth = remember { 0 }
        var frameHeight = remember { 0 }

        // The constant key starts the ticker once, when this enters composition.
        LaunchedEffect(true) {
            frameAnimator.start()
        }
        polygonOverlayExtension.forEach { it.Init() }
        DisposableEffect(true) {
            onDispose {
                frameAnimator.cancel()
            }
        }
        LaunchedEffect("Frame Processing") {
            frameFlow.collect { frame ->
                frameWidth = frame.width
                frameHeight = frame.height
                frameRotation = frame.frameOrientation
                frameBounds = frame.finderRect?.toComposeRect() ?: Rect.Zero
            }
        }
        LaunchedEffect("Processing") {
            resultFlow.collect { data ->
                val polygon = data?.polygonInFrame(frameWidth, frameHeight, frameBounds, frameRotation) ?: emptyList()
                val polygonOk = isPolygonOk(data?.detectionStatus ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED)
                // Each branch is given the default style rather than the previous one, so style
                // lambdas never build on their own earlier output.
                val newPolygonStyle: PolygonStyle = if (polygonOk) {
                    getOkPolygonStyle(defaultPolygonStyle)
                } else {
                    getNotOkPolygonStyle(defaultPolygonStyle)
                }

                polygonOverlayExtension.forEach {
                    if (polygonOk) {
                        it.onOkDetectedDocument(polygon)
                    } else {
                        it.onBadDetectedDocument(polygon)
                    }
                }
                // The polygon must be stored first because updatePolygon reads it from
                // polygonState.
                polygonState.polygon = polygon
                polygonState.style = newPolygonStyle
                updatePolygon(polygonState, polygonHelper)
            }
        }
        val fillPaint = remember { Paint().apply { isAntiAlias = true } }
        val strokePaint = remember { Paint().apply { isAntiAlias = true } }
        // Only the first ProgressPolygonAnimation in the list is used. Because it is remembered,
        // later changes to the list are not picked up here.
        val progressPolygonAnimation = remember {
            polygonOverlayExtension.firstOrNull { it is ProgressPolygonAnimation } as? ProgressPolygonAnimation
        }

        Canvas(modifier = Modifier.fillMaxSize()) {
            drawPolygonOverlay(
                path,
                drawPolygon,
                polygonOverlayExtension,
                polygonState,
                progressPolygonAnimation,
                fillPaint,
                strokePaint,
            )
        }
    }
}

/**
 * Updates the polygon with new points.
 *
 * @param polygonState The polygon with new points to draw.
 * @param helper Provides platform polygon helper methods.
 */
internal fun updatePolygon(
    polygonState: PolygonState,
    helper: PolygonViewHelper,
) {
    var counter = 0
    // On the first result only, the detected polygon is also copied into currentPoints, so the
    // springs start from that shape. Later results animate from wherever the previous animation
    // left off.
    if (!polygonState.isInitialized) {
        helper.polygonToPoints(polygonState.polygon, polygonState.currentPoints)
    }
    polygonState.isInitialized = true
    helper.polygonToPoints(polygonState.polygon, polygonState.points)

    // The animations are in the same order as the coordinates in points. The counter pairs the
    // animation at each index with the coordinate at the same index.
    polygonState.animations.forEach { animation ->
        animation.animateToFinalPosition(polygonState.points[counter++])
    }
}

/**
 * Points are read as x,y pairs. The array needs at least two entries and an even length, otherwise
 * indexing throws.
 */
private fun createPathFromPoints(points: FloatArray): Path {
    val path = Path()
    path.reset()

    path.moveTo(points[0], points[1])

    var i = 2
    while (i < points.size) {
        path.lineTo(points[i], points[i + 1])
        i += 2
    }

    path.close()

    return path
}
