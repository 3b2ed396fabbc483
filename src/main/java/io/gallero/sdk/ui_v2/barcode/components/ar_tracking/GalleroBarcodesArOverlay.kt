/*
 * Draws barcode outlines over a camera preview and makes each outline tappable. One coroutine
 * records the latest preview frame's size, orientation and finder rectangle. Another turns each
 * scanner result into per-barcode elements whose normalized corners become on-screen points,
 * animated towards their new positions. An endlessly repeating ValueAnimator rebuilds one closed
 * Path per element on each animation frame and publishes them in a state map, which the Canvas
 * strokes and fills and the overlay boxes use for taps and the caller's view. Barcodes are matched
 * across results by format and text and stay visible briefly after they stop being detected.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.DpSize
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.ui_v2.common.utils.nanoTimeMillis
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlinx.coroutines.flow.Flow

/**
 * Milliseconds a barcode stays on screen after the last result that contained it; processNewFrame
 * adds it to the current time to get each entry's expiry.
 */
const val retainBarcodeTimeoutMs: Long = 700L

/**
 * getData suspends and is called once per retained barcode for each scanner result; view is
 * composed over an outline only when that element's data is non-null.
 */
@Composable
fun <T> GalleroBarcodesArOverlay(
    barcodesFlow: Flow<BarcodeScannerResult>,
    frameFlow: Flow<FrameHandlerBase.PreviewFrame>,
    shouldHighlight: (barcodeItem: BarcodeItem) -> Boolean,
    getData: suspend (barcodeItem: BarcodeItem) -> T,
    view: @Composable (Path, barcode: BarcodeItem, data: T, highlighted: Boolean) -> Unit,
    getPolygonStyle: (polygonStyle: BarcodePolygonStyle, barcodeItem: BarcodeItem) -> BarcodePolygonStyle,
    onClick: (BarcodeItem) -> Unit
) {
    // Kept across recompositions; its layout is reset to the overlay's pixel size on each
    // composition, before polygonToPoints uses it.
    val polygonHelper = remember { PolygonViewHelper() }
    // Written by the barcode collector and read by the animator's update listener, which captures
    // this same variable.
    var barcodeElements = remember { emptyList<BarcodeElement<T>>() }
    // Keyed by freshly built Path objects, so every animation frame replaces all keys; assigning a
    // new map triggers recomposition of the Canvas and the tap boxes.
    val paths = remember { mutableStateOf(emptyMap<Path, BarcodeElement<T>>()) }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        polygonHelper.setLayout(
            0,
            0,
            with(LocalDensity.current) { maxWidth.toPx() }.toInt(),
            with(LocalDensity.current) { maxHeight.toPx() }.toInt()
        )

        // Maps each barcode to its expiry timestamp. The comparator treats items with equal format
        // and text as one key, so duplicates in a result collapse into one entry, and elements are
        // built, drawn and stacked in format-then-text order.
        val mapBarcodeValues = remember {
            sortedMapOf<BarcodeItem, Long>({ first, second ->
                compareValuesBy(first, second, { it.format }, { it.text })
            })
        }
        val defaultPolygonStyle = remember {
            BarcodePolygonStyle(
                true,
                true,
                true,
                0f,
                2f,
                0f,
                2f,
                Color.Transparent,
                Color.Black,
                Color.Cyan,
                Color.Cyan,
                true
            )
        }
        // Latest values from frameFlow; they stay at zero and an empty rect until the first frame
        // arrives.
        var frameOrientation = remember { 0 }
        var previewArea = remember { Rect.Zero }
        var imageHeight = remember { 0 }
        var imageWidth = remember { 0 }

        val localView = LocalView.current
        // Rebuilds the paths from the current element points on every animation frame
        val animator = remember {
            // A single-value animator with a one-second, endlessly restarting duration serves only
            // as a per-frame tick; its animated value is never read.
            ValueAnimator.ofInt(localView.display.refreshRate.toInt()).apply {
                duration = 1000L
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    val newPaths = mutableMapOf<Path, BarcodeElement<T>>()
                    barcodeElements.forEach { barcodeElement ->
                        newPaths[updatePath(barcodeElement.points)] = barcodeElement
                    }
                    paths.value = newPaths
                }
            }
        }

        // Started once when the overlay enters composition; the DisposableEffect below cancels it
        // when the overlay leaves, which stops the per-frame path rebuilding.
        LaunchedEffect(true) {
            animator.start()
        }
        DisposableEffect(true) {
            onDispose { animator.cancel() }
        }
        LaunchedEffect("Frame Processing") {
            // Only stores frame metadata; it takes effect when the next scanner result is mapped.
            frameFlow.collect { frame ->
                imageHeight = frame.height
                imageWidth = frame.width
                frameOrientation = frame.frameOrientation
                // A missing finder rectangle falls back to Rect.Zero, which adds no offset in
                // mapBarcodePolygonToPointsArray.
                previewArea = frame.finderRect?.toComposeRect() ?: Rect.Zero
            }
        }
        LaunchedEffect("Processing") {
            // The key set after processNewFrame decides which elements survive: barcodes absent
            // from this result but not yet expired keep an element and are remapped with the
            // current frame metadata, while elements of expired barcodes are dropped.
            barcodesFlow.collect { result ->
                processNewFrame(result.barcodes, mapBarcodeValues)
                // Reusing the element with the same format and text keeps its current points and
                // animators, so the polygon moves instead of jumping. getData runs for every
                // result, so the views follow the data (loading, counts) of each barcode.
                barcodeElements = mapBarcodeValues.keys.map { barcodeItem ->
                    val barcodeElement = barcodeElements.firstOrNull {
                        compareBarcodeItems(it.barcodeItem, barcodeItem)
                    } ?: BarcodeElement<T>(barcodeItem, defaultPolygonStyle)
                    barcodeElement.data = getData(barcodeItem)
                    barcodeElement.polygon = mapBarcodePolygonToPointsArray(
                        barcodeItem,
                        imageHeight,
                        imageWidth,
                        frameOrientation,
                        previewArea
                    )
                    barcodeElement.polygonStyle = getPolygonStyle(defaultPolygonStyle, barcodeItem)
                    barcodeElement.shouldHighlight = shouldHighlight(barcodeItem)
                    // Must follow the polygon assignment, because it reads barcodeElement.polygon
                    // to compute the target points.
                    animateToPolygon(barcodeElement, polygonHelper)
                    barcodeElement
                }
            }
        }

        Canvas(modifier = Modifier.fillMaxSize()) {
            paths.value.forEach { (path, barcodeElement) ->
                with(barcodeElement.polygonStyle) {
                    val highlighted = barcodeElement.shouldHighlight
                    if (drawPolygon) {
                        // Fill is optional and chosen per highlight state; the stroke below is
                        // drawn whenever drawPolygon is true.
                        if (if (highlighted) useFillHighlighted else useFill) {
                            drawPath(path, color = if (highlighted) fillHighlightedColor else fillColor)
                        }
                        drawPath(
                            path,
                            color = if (highlighted) strokeHighlightedColor else strokeColor,
                            style = Stroke(width = if (highlighted) strokeHighlightedWidth else strokeWidth)
                        )
                    }
                }
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // Each path gets an invisible box sized to its bounds and offset to their top-left
            // corner, serving as the tap target.
            paths.value.forEach { (path, barcode) ->
                val bounds = path.getBounds()
                val density = LocalDensity.current
                Box(
                    modifier = Modifier
                        .size(
                            DpSize(
                                with(density) { bounds.width.toDp() },
                                with(density) { bounds.height.toDp() }
                            )
                        )
                        .layout { measurable, constraints ->
                            val placeable = measurable.measure(constraints)
                            // The box keeps its measured size but is placed at the path's left and
                            // top; for example, bounds from (120, 300) to (220, 360) give a box
                            // about 100 by 60 px at x 120, y 300.
                            layout(placeable.width, placeable.height) {
                                placeable.place(
                                    path.getBounds().left.toInt(),
                                    path.getBounds().top.toInt()
                                )
                            }
                        }
                        .clickable { onClick(barcode.barcodeItem) }
                ) {}

                barcode.data?.let { data ->
                    view(
                        path,
                        barcode.barcodeItem,
                        data,
                        barcode.shouldHighlight
                    )
                }
            }
        }
    }
}

/**
 * Moves an element's on-screen points towards its current polygon, either at once or through its
 * animators.
 */
fun <T> animateToPolygon(
    barcodeElement: BarcodeElement<T>,
    polygonHelper: PolygonViewHelper
) {
    // shouldDrawPolygon is false only for a new element, so its first points equal the target and
    // it appears in place instead of animating in from empty positions.
    if (!barcodeElement.shouldDrawPolygon) {
        // initialization of the barcodePoints. As simple as taking every barcode border point
        polygonHelper.polygonToPoints(barcodeElement.polygon, barcodeElement.points)
    }
    barcodeElement.shouldDrawPolygon = true

    polygonHelper.polygonToPoints(barcodeElement.polygon, barcodeElement.animationPoints)
    // Without spring animators the points move straight to the target.
    if (barcodeElement.animators.isEmpty()) {
        barcodeElement.animationPoints.copyInto(barcodeElement.points)
    }
    // Animators are indexed like animationPoints, one per float value.
    barcodeElement.animators.forEachIndexed { i, animator ->
        // Each animator moves one point value towards its target from the polygon points
        animator.animateToFinalPosition(barcodeElement.animationPoints[i])
    }
}

/**
 * Defines a barcode's identity across results; two physical codes with the same format and text
 * are treated as one.
 */
private fun compareBarcodeItems(barcodeItem1: BarcodeItem, barcodeItem2: BarcodeItem): Boolean {
    return barcodeItem1.format == barcodeItem2.format
            && barcodeItem1.text == barcodeItem2.text
}

/**
 * Normalizes each quad corner by the frame size after rotation. setRotate plus mapRect gives the
 * bounding box of the rotated image rectangle, so at 90 or 270 degrees width and height swap: a
 * 1920 by 1080 image at 90 degrees gives 1080 by 1920, and a corner at (540, 960) with zero
 * preview offset maps to (0.5, 0.5).
 */
private fun mapBarcodePolygonToPointsArray(
    barcodeItem: BarcodeItem,
    imageHeight: Int,
    imageWidth: Int,
    sensorOrientation: Int,
    previewArea: Rect
): List<PointF> = barcodeItem.quad.mapIndexed { _, point ->
    val imageRect = Rect(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat())
    val rotatedRect = Rect.Zero.toAndroidRectF()
    val matrix = Matrix()
    matrix.setRotate(sensorOrientation.toFloat(), 0f, 0f)
    matrix.mapRect(rotatedRect, imageRect.toAndroidRectF())
    val top = previewArea.top
    val left = previewArea.left
    val x = (point.x + left) / rotatedRect.width()
    val y = (point.y + top) / rotatedRect.height()
    PointF(x, y)
}

/**
 * Renews the expiry of each barcode in the result and drops entries whose expiry has passed.
 * Example: seen at 1000 ms, it expires at 1700; a result at 1500 without it keeps it, and one at
 * 1800 removes it.
 */
private fun processNewFrame(
    barcodeItems: List<BarcodeItem>,
    map: MutableMap<BarcodeItem, Long>
) {
    val currentTimeStamp = nanoTimeMillis()
    // Removing matches first matters because the comparator treats equal format and text as the
    // same key: a plain put would keep the old key object, and with it the old quad, updating only
    // the value.
    map.entries.removeAll {
        barcodeItems.any { barcodeItem ->
            compareBarcodeItems(it.key, barcodeItem)
        }
    }
    barcodeItems.forEach {
        map[it] = currentTimeStamp + retainBarcodeTimeoutMs
    }
    // New entries expire at now plus a positive timeout, so this pass only drops barcodes missing
    // from recent results.
    map.entries.removeAll {
        it.value <= currentTimeStamp
    }
}

/**
 * Builds a closed Path from a flat array of alternating x and y values, starting at the first pair
 * and drawing straight lines through the rest. It needs at least one pair and an even size; an
 * empty array or a trailing odd value makes the indexing throw.
 */
fun updatePath(points: FloatArray): Path {
    val path = Path()
    path.reset()
    path.moveTo(
        points[0]
        , points[1]
    )
    val pointList = mutableListOf<PointF>()
    var i = 2
    while (i < points.size) {
        pointList.add(PointF(points[i], points[i + 1]))
        path.lineTo(points[i], points[i + 1])
        i += 2
    }
    pointList.add(PointF(points[points.lastIndex - 1], points[points.lastIndex]))
    // Adds the segment back to the first point, so the array need not repeat its first pair at the
    // end.
    path.close()
    return path
}
