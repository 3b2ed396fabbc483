package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.PointF
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.document.DocumentScannerFrameHandler
import java.util.Collections

/**
 * How the polygon overlay draws a polygon: whether at all ([visible]), its outline ([hasStroke],
 * [strokeWidth] in px, [color]), its corners ([cornerRadius] in px) and its fill ([hasFill],
 * [fillColor]).
 */
data class PolygonStyle(
    val visible: Boolean,
    val hasStroke: Boolean,
    val cornerRadius: Float,
    val strokeWidth: Float,
    val color: Color,
    val fillColor: Color,
    val hasFill: Boolean,
) {
    fun isVisible(): Boolean = visible
}

/**
 * The polygon that the overlay shows: the detected [polygon] (normalized corners), its corner
 * coordinates in px ([points], where the springs go) and as drawn ([currentPoints], where the
 * springs are), whether it is shown and whether it is "OK", and the styles of both states.
 */
class PolygonState(var style: PolygonStyle) {
    var polygon: List<PointF> = emptyList()
    val points = FloatArray(POINT_COUNT)
    val currentPoints = FloatArray(POINT_COUNT)
    var animations: List<SpringAnimation> = emptyList()
    var isInitialized = false

    var isVisible = false
        private set
    var isOk = false
        private set
    var okStyle: PolygonStyle = style
        private set
    var notOkStyle: PolygonStyle = style
        private set

    val hasPolygon: Boolean
        get() = isVisible && polygon.isNotEmpty()

    // Its own JVM name: the property polygon has a setter of the same signature.
    @JvmName("showPolygon")
    fun setPolygon(polygon: List<PointF>) {
        this.polygon = polygon
        setVisible(polygon.isNotEmpty())
    }

    fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    fun setPolygonOk(ok: Boolean) {
        isOk = ok
        style = if (ok) okStyle else notOkStyle
    }

    fun setOkPolygonStyle(style: PolygonStyle) {
        okStyle = style
        if (isOk) this.style = style
    }

    fun setNotOkPolygonStyle(style: PolygonStyle) {
        notOkStyle = style
        if (!isOk) this.style = style
    }

    /** Moves each corner's spring to where the polygon now is. */
    fun startAnimation() {
        animations.forEachIndexed { index, animation -> animation.animateToFinalPosition(points[index]) }
    }

    private companion object {
        /** Four corners, x and y each. */
        const val POINT_COUNT = 8
    }
}

/**
 * One coordinate ([index] into [PolygonState.currentPoints]) of the polygon, as a spring
 * animates it.
 */
class ObjectPosition(private val index: Int) : FloatPropertyCompat<PolygonState>("polygon point $index") {
    override fun getValue(state: PolygonState): Float = state.currentPoints[index]

    override fun setValue(state: PolygonState, value: Float) {
        state.currentPoints[index] = value
    }
}

/**
 * An overlay extension that follows auto snapping (ProgressPolygonAnimation): whether its
 * animation runs, and the style refresh on each detected polygon.
 */
interface AutoSnappingController {
    fun isRunning(): Boolean

    fun updatePolygonStyle()
}

/**
 * The detected polygon as the overlay draws it: none while the frame size is unknown; without a
 * finder area ([bounds] empty) the corners are turned by the frame's [rotation] (one place per
 * 90 degrees), since the polygon then comes in the camera's orientation.
 */
fun DocumentScannerFrameHandler.DetectedFrame.polygonInFrame(
    frameWidth: Int,
    frameHeight: Int,
    bounds: Rect,
    rotation: Int,
): List<PointF> {
    if (frameWidth == 0 || frameHeight == 0) return emptyList()
    val corners = polygon.toMutableList()
    Collections.rotate(corners, if (bounds == Rect.Zero) rotation / 90 else 0)
    return corners
}
