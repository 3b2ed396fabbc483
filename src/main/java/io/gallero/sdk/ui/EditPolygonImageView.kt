/*
 * Shows an image inside a frame and draws an editable four-corner polygon over it, so the user can
 * drag single corners or whole edges, with edges snapping to externally detected lines. setPolygon
 * and setDetectedLines queue their work on the view; the polygon is mapped into drawing-space
 * `corners` by DrawingPolygonHelper, and detected segments become distance-measuring Line objects
 * plus drawing-space segments. updateImageLayout, run from onMeasure and whenever the drawable's
 * size changes, computes the offsets and scales that drawing, touch handling and clamping all rely
 * on. Touch moves change the corners and edges, re-sort them by angle, and updatePolygonPoints
 * converts the corners back into the caller's polygon.
 */
package io.gallero.sdk.ui

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat

import animation.SimpleAnimatorListener

import io.gallero.sdk.common.LineSegmentFloat
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.bitmap.BitmapUtils
import io.gallero.sdk.util.view.PolygonViewHelper.Edge
import io.gallero.sdk.util.view.PolygonViewHelper.Line

import java.util.PriorityQueue

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil

import io.gallero.sdk.R

/**
 * Does NOT support projective transformations (ImageView' matrix must not have skew).
 */
class EditPolygonImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * The inner image view receives the same attributes and is added as the only child in init, so
     * the overlay is drawn on top of it in dispatchDraw.
     */
    private val imageView: AppCompatImageView = AppCompatImageView(context, attrs)
    /**
     * When false, onTouchEvent consumes every event without selecting or moving anything.
     */
    var interactive = true
    /**
     * Written only by updateMatchState, which notifies rectangleListener just when this value
     * flips.
     */
    var matchesDetectedPolygon = false

    /**
     * Holds a copy of the caller's points; corners holds the drawing-space form, and
     * updatePolygonPoints passes both to the helper before returning this list.
     */
    private var polygon: List<PointF> = listOf()
    /**
     * Drawing-space segments, index-aligned with verticalLines so findNearestLine can map a
     * matched Line to its segment.
     */
    private val detectedVertical = ArrayList<LineSegmentFloat>()
    private val detectedHorizontal = ArrayList<LineSegmentFloat>()
    /**
     * Line objects built from the cloned detected segments, used only to measure handle distances.
     */
    private val horizontalLines = ArrayList<Line>()
    private val verticalLines = ArrayList<Line>()
    /**
     * Accumulates finger movement during an edge drag, starting at the handle, so the edge can
     * follow it.
     */
    private val dragPoint = PointF()
    /**
     * savedPointA and savedPointB keep the edge endpoints before a move step so
     * restoreSelectedEdge can undo it.
     */
    private val savedPointA = PointF()
    private val savedPointB = PointF()
    /**
     * The comparator reads centerX and centerY, so updateCentroid must run before corners are
     * added for sorting.
     */
    private val sortedCorners = PriorityQueue(
        POLYGON_CORNER_COUNT
    ) { a: PointF, b: PointF -> compareByAngle(this, a, b) }

    private val matrixValues = FloatArray(9)

    /**
     * The -1 sentinels make the first drawable seen by checkDrawableSize trigger a layout pass.
     */
    private var lastDrawableWidth = -1
    private var lastDrawableHeight = -1

    // How much the image has been scaled horizontally and vertically in the case of zero rotation
    private var scaleUnrotated = 1.0f

    // How much the image has been scaled horizontally and vertically in the case of 90 degree rotation
    private var scaleRotated = 1.0f
    /**
     * The corner and edge drawables are kept so onAttachedToWindow can turn them into bitmaps
     * again after a detach recycled them.
     */
    private var cornerDrawable: Drawable? = null
    private var edgeDrawable: Drawable? = null
    /**
     * A nearest detected line closer than this distance makes an edge snap to it and be drawn with
     * detectionPaint.
     */
    private var snapThreshold: Float = 0f
    private var strokeWidth: Float = 0f
    /**
     * Reused square hit area for ACTION_DOWN, pointSize wide and centred on the touch.
     */
    private val touchArea = RectF()
    /** Target angle (wanted)  */
    var targetRotation = this.rotation

    /**
     * Allow to adjust the size of the anchor point.
     */
    var pointSize = 0
    /**
     * borderPaint draws free edges, detectionPaint draws edges lying on a detected line, and
     * bitmapPaint draws the handle bitmaps, optionally tinted.
     */
    private val borderPaint = Paint()
    private val detectionPaint = Paint()
    private val bitmapPaint = Paint()
    private val drawingPolygonHelper = DrawingPolygonHelper()
    /**
     * Always four points in drawing space, relative to the image's top-left; offsetX and offsetY
     * are added only when drawing or hit testing.
     */
    private val corners = ArrayList<PointF>()
    /**
     * One edge per corner, joining corner i to corner i + 1.
     */
    private val edges = ArrayList<Edge>()
    private var cornerBitmap: Bitmap? = null
    private var edgeBitmap: Bitmap? = null

    // Offset from the view bounds to the drawn image
    private var offsetX = 0f
    /**
     * With offsetX, the centering margin computed in updateImageLayout; clampToBounds assumes the
     * same margin on both sides.
     */
    private var offsetY = 0f
    /**
     * Centroid of the corners, read by compareByAngle while sorting.
     */
    private var centerX = 0f
    private var centerY = 0f
    /**
     * At most one of selectedPoint and selectedEdge is set during a gesture; both are cleared on
     * ACTION_UP or ACTION_CANCEL.
     */
    private var selectedPoint: PointF? = null
    private var selectedEdge: Edge? = null
    private var magnifier: MagnifierView? = null
    var rotationListener: RotationListener? = null
    var rectangleListener: RectangleStateListener? = null
    var interactionListener: InteractionListener? = null
    /**
     * The running rotation animation, cancelled before a new one starts and cleared when it ends.
     */
    private var rotationAnimator: ViewPropertyAnimator? = null

    /**
     * Fired only from the animated path of applyRotation.
     */
    fun interface RotationListener {
        /** Called when an animated rotation ends.  */
        fun onRotationEnd()
    }

    /**
     * Receives the new value of matchesDetectedPolygon only when it changes.
     */
    fun interface RectangleStateListener {
        fun onRectangleStateChanged(isMatch: Boolean)
    }

    /**
     * Called with true when a corner or edge handle is grabbed and with false when the gesture
     * ends.
     */
    fun interface InteractionListener {
        fun onInteractionChanged(atPolygonEdgeOrCorner: Boolean)
    }

    /**
     * @param polygon polygon to edit
     */
    fun setPolygon(polygon: List<PointF>) {
        // Queued on the view's message queue, so the corners change on the UI thread after this
        // call returns.
        post {
            updatePolygon(polygon)
        }
    }

    private fun updatePolygon(points: List<PointF>) {
        // An empty list is ignored and the previous polygon stays in place.
        if (points.isNotEmpty()) {
            // Make a copy so that we can more safely pass in a given polygon
            this.polygon = points.map { pointF -> PointF(pointF.x, pointF.y) }
            if (corners.isNotEmpty()) { // isReady
                // Maps the caller's points into the drawing-space corners using the current image
                // size held by the helper.
                drawingPolygonHelper.getDrawingPolygon(points, corners)
            }
            updateMatchState()
            // Edges are only rebuilt and re-checked for snapping once detected lines exist.
            if (verticalLines.isNotEmpty() || horizontalLines.isNotEmpty()) {
                rebuildEdges()
                updateDetectedLines()
            }
            // Corner and edge handle positions may have moved, so the gesture exclusion areas are
            // refreshed.
            updateSystemGestureExclusion()
            invalidate()
        }
    }

    /**
     * Marks each edge as lying on a detected line when the nearest line of its own orientation is
     * closer to its handle than snapThreshold; without lines the distance stays at
     * Double.MAX_VALUE and the flag is false.
     */
    fun updateDetectedLines() {
        for (edge in edges) {
            val handle = edge.handle
            val (line, distance) = findNearestLine(edge, handle)
            edge.isDetectedLine = line != null && distance < snapThreshold
        }
    }

    /**
     * Each measure pass recomputes offsets and scales, because the fit depends on the view size.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateImageLayout()
    }

    /**
     * Updates document detected lines.
     *
     * @param horizontal list of horizontal segments
     * @param vertical   list of vertical segments
     */
    fun setDetectedLines(
        horizontal: List<LineSegmentFloat>,
        vertical: List<LineSegmentFloat>
    ) {
        // Queued like setPolygon, so updateLines runs on the UI thread.
        post { updateLines(horizontal, vertical) }
    }

    fun setMagnifier(magnifier: MagnifierView?) {
        this.magnifier = magnifier
        invalidate()
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    /**
     * Steps from targetRotation rather than the current rotation, so taps during an animation add
     * up: two quick taps from 0 aim at 180.
     */
    fun rotateRight() {
        applyRotation(targetRotation + 90, true)
    }

    fun rotateLeft() {
        applyRotation(targetRotation - 90, true)
    }

    fun setBitmapTint(tint: Int) {
        // MULTIPLY tints the handle bitmaps and replaces any tint taken from anchorPointColor in
        // init.
        bitmapPaint.colorFilter = PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY)
    }

    fun setBorderColor(color: Int) {
        borderPaint.color = color
    }

    fun setDetectionLineColor(color: Int) {
        detectionPaint.color = color
    }

    /**
     * Both edge paints share the width, so snapped and free edges look equally thick.
     */
    fun setStrokeWidth(width: Float) {
        strokeWidth = width
        borderPaint.strokeWidth = width
        detectionPaint.strokeWidth = strokeWidth
    }

    fun animateRotation(newRotation: Float) {
        applyRotation(newRotation, true)
    }

    /**
     * Picks the scale by whether the summed angle is a multiple of 180: 0 + 90 gives 90 / 90 % 2 =
     * 1, so the rotated scale; 270 + 90 gives 360 % 360 = 0, so the unrotated scale. Other angles
     * such as 45 give 0.5 and fall to the rotated scale.
     */
    private fun getScaleForAngle(angle0: Float, angle1: Float): Float {
        val unrotated = Math.abs((angle0 + angle1) % FULL_CIRCLE_DEGREES) / 90 % 2 == 0f
        return if (unrotated) scaleUnrotated else scaleRotated
    }

    /**
     * Rotates [viewSourceRectangle] in place and returns the scale that fits it into the view.
     */
    private fun computeFitScale(
        fromView: View,
        fromRotation: Float,
        viewSourceRectangle: RectF
    ): Float {
        // Falls back to the measured size when the view has not been laid out yet.
        val width = if (fromView.width != 0) fromView.width else fromView.measuredWidth
        val height = if (fromView.height != 0) fromView.height else fromView.measuredHeight
        val targetRectangle = RectF(
            0f, 0f,
            (width - fromView.paddingLeft - fromView.paddingRight).toFloat(),
            (height - fromView.paddingBottom - fromView.paddingTop).toFloat()
        )
        val transformation = Matrix()
        // Rotating about the centre and calling mapRect turns the rectangle into its bounding box,
        // which for 90 degrees swaps width and height.
        transformation.setRotate(fromRotation, viewSourceRectangle.centerX(), viewSourceRectangle.centerY())
        transformation.mapRect(viewSourceRectangle)
        transformation.reset()
        // FILL yields separate x and y scales; taking the smaller keeps the whole rectangle
        // inside. A 1000x500 source in an 800x600 target gives min(0.8, 1.2) = 0.8 unrotated, and
        // rotated it is 500x1000, giving min(1.6, 0.6) = 0.6.
        transformation.setRectToRect(viewSourceRectangle, targetRectangle, Matrix.ScaleToFit.FILL)
        val values = FloatArray(9)
        transformation.getValues(values)
        return Math.min(values[0], values[4])
    }

    /**
     * A pointSize square centred on the handle, shifted into view coordinates by the offsets and
     * clamped to the view bounds.
     */
    private fun getExclusionRect(dotPosition: PointF): Rect {
        val offsetDot = pointSize / 2
        return Rect(
            (dotPosition.x - offsetDot + offsetX).toInt().coerceIn(0, width),
            (dotPosition.y - offsetDot + offsetY).toInt().coerceIn(0, height),
            (dotPosition.x + offsetDot + offsetX).toInt().coerceIn(0, width),
            (dotPosition.y + offsetDot + offsetY).toInt().coerceIn(0, height)
        )
    }

    /**
     * Draws after the children so the overlay sits above the image; checkDrawableSize runs first
     * so a new bitmap is laid out before its polygon is drawn.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        checkDrawableSize()
        if (polygon.isNotEmpty()) {
            canvas.save()
            // Moves the canvas origin to the image's top-left so drawing-space coordinates can be
            // used directly.
            canvas.translate(offsetX, offsetY)
            for (edge in edges) {
                val lineStartX = edge.pointA.x
                val lineStartY = edge.pointA.y
                val lineEndX = edge.pointB.x
                val lineEndY = edge.pointB.y
                val paint = if (edge.isDetectedLine) detectionPaint else borderPaint
                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint)
            }
            // While a corner is dragged only that corner is drawn, and the magnifier gets its
            // position as a fraction of the image area: x = 300 in a 600-wide image gives 0.5.
            if (selectedPoint != null) {
                drawHandle(canvas, selectedPoint, cornerBitmap, 0.0f)
                canvas.save()
                canvas.translate(-offsetX, -offsetY)
                magnifier?.let {
                    val magnifierX =
                        selectedPoint!!.x / (width.toFloat() - 2 * offsetX)
                    val magnifierY =
                        selectedPoint!!.y / (height.toFloat() - 2 * offsetY)
                    it.setZoomPoint(
                        PointF(
                            magnifierX,
                            magnifierY
                        )
                    )
                }
                canvas.restore()
            } else if (selectedEdge != null) {
                val handle = selectedEdge!!.handle
                drawHandle(
                    canvas,
                    handle,
                    edgeBitmap,
                    selectedEdge!!.angleInDegrees
                )
            } else {
                for (edge in edges) {
                    drawHandle(canvas, edge.handle, edgeBitmap, edge.angleInDegrees)
                }
                for (corner in corners) {
                    drawHandle(canvas, corner, cornerBitmap, 0f)
                }
            }
            canvas.restore()
        }
    }

    /**
     * Compares the handle with lines of the edge's own orientation and returns the drawing-space
     * segment at the same index together with the smallest distance, or null and Double.MAX_VALUE
     * when the list is empty. Indices line up only if getDrawingLines returns one segment per
     * input.
     */
    private fun findNearestLine(edge: Edge, handle: PointF): Pair<LineSegmentFloat?, Double> {
        val horizontal = edge.isHorizontal

        val from: List<Line> = if (horizontal) horizontalLines else verticalLines
        val to: List<LineSegmentFloat> = if (horizontal) detectedHorizontal else detectedVertical
        var bestDistance = Double.MAX_VALUE
        var bestLine: LineSegmentFloat? = null
        var l = 0
        for (line in from) {
            val distance = line.getDistanceToPoint(handle)
            if (distance < bestDistance) {
                bestDistance = distance
                bestLine = to[l]
            }
            l++
        }

        return Pair(bestLine, bestDistance)
    }

    /**
     * Only on API 29 and up; excludes corner handles and non-horizontal edge handles from system
     * gestures.
     */
    fun updateSystemGestureExclusion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val rects = corners.map { getExclusionRect(it) } +
                    edges.filter { !it.isHorizontal }.map { getExclusionRect(it.handle) }
            setSystemGestureExclusionRects(rects)
        }
    }

    /**
     * Rotate the view.
     */
    private fun applyRotation(newRotation: Float, animate: Boolean = true) {
        // Kotlin's % keeps the sign, so -450 becomes -90 and 450 becomes 90.
        val rotationAngle = newRotation % FULL_CIRCLE_DEGREES
        val rotationDelta = rotationAngle - rotation
        // rotation + rotationDelta equals rotationAngle, so the scale is chosen by the target
        // angle.
        val targetScale = getScaleForAngle(rotation, rotationDelta)
        targetRotation = rotationAngle
        // Cancelling first keeps only one animation acting on rotation and scale.
        rotationAnimator?.cancel()

        if (animate) {
            // At 270, rotateRight asks for 360, which maps to 0; setting the current rotation to
            // -90 first makes the animation turn 90 degrees forward instead of 270 back.
            // super.setRotation skips the overriding setter, which would re-enter this method.
            if (newRotation >= FULL_CIRCLE_DEGREES) {
                super.setRotation(rotation - FULL_CIRCLE_DEGREES)
            }
            if (newRotation <= -FULL_CIRCLE_DEGREES) {
                super.setRotation(rotation + FULL_CIRCLE_DEGREES)
            }
            rotationAnimator = animate().rotation(rotationAngle)
                .scaleX(targetScale).scaleY(targetScale).setListener(object : SimpleAnimatorListener() {
                    // The magnifier gets the final rotation only after the animation finishes.
                    override fun onAnimationEnd(animation: Animator) {
                        rotationAnimator = null
                        magnifier?.setMagnifierRotation(rotation)
                        rotationListener?.onRotationEnd()
                        invalidate()
                    }
                })
            rotationAnimator?.start()
        } else {
            // The non-animated path sets rotation through super.setRotation, since the overridden
            // setRotation would call this method again.
            magnifier?.setMagnifierRotation(rotationAngle)
            scaleX = targetScale
            scaleY = targetScale
            invalidate()
            super.setRotation(rotationAngle)
        }
    }

    /**
     * Skips drawing when the bitmap is missing, for example before attach.
     */
    private fun drawHandle(canvas: Canvas, handle: PointF?, bitmap: Bitmap?, angle: Float) {
        if (bitmap == null) return
        canvas.save()
        if (angle != 0f) {
            // Edge handles are turned to their edge's angle around the handle's centre.
            canvas.rotate(angle, handle!!.x, handle.y)
        }
        // Undo the view scale so the handle keeps its size
        val scale = 1 / getScaleForAngle(rotation, 0f)
        canvas.scale(
            scale,
            scale,
            handle!!.x,
            handle.y
        )
        canvas.drawBitmap(
            bitmap,
            handle.x - (bitmap.width shr 1),
            handle.y - (bitmap.height shr 1),
            bitmapPaint
        )
        canvas.restore()
    }

    /**
     * Process detected quad lines.
     */
    private fun updateLines(
        horizontal: List<LineSegmentFloat>,
        vertical: List<LineSegmentFloat>
    ) {
        // Use only clones in the helper class
        val horizontalClone = horizontal.map { (a, b) ->
            LineSegmentFloat(PointF(a.x, a.y), PointF(b.x, b.y))
        }
        // Segments converted by the helper are used to draw and snap, while the Line objects below
        // come straight from the same clones.
        detectedHorizontal.clear()
        detectedHorizontal.addAll(drawingPolygonHelper.getDrawingLines(horizontalClone))
        horizontalLines.clear()
        for ((first, second) in horizontalClone) {
            val line = Line()
            line.calculateLine(first, second)
            horizontalLines.add(line)
        }

        // Use only clones in the helper class
        val verticalClone = vertical.map { (a, b) ->
            LineSegmentFloat(PointF(a.x, a.y), PointF(b.x, b.y))
        }
        detectedVertical.clear()
        detectedVertical.addAll(drawingPolygonHelper.getDrawingLines(verticalClone))
        verticalLines.clear()
        for ((first, second) in verticalClone) {
            val line = Line()
            line.calculateLine(first, second)
            verticalLines.add(line)
        }

        // Edges are rebuilt from the current corners and checked again against the new lines.
        rebuildEdges()
        updateDetectedLines()

        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Convert the handle drawables to bitmaps
        cornerDrawable?.let { cornerBitmap = BitmapUtils.drawableToBitmap(it) }
        edgeDrawable?.let { edgeBitmap = BitmapUtils.drawableToBitmap(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Recycle bitmaps
        cornerBitmap?.recycle()
        edgeBitmap?.recycle()
        // Detaching drops the rotation and rectangle listeners but keeps interactionListener, so
        // the first two must be set again after reattaching.
        rotationListener = null
        rectangleListener = null
    }

    /**
     * Corners are hit-tested before edge handles, so a corner wins where both overlap; returning
     * false on a miss means the rest of that gesture is not delivered here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!interactive) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Find handle
                val halfPoint = (pointSize shr 1).toFloat()
                // Converts the touch into drawing space by removing the centering offsets.
                val actualX = event.x - offsetX
                val actualY = event.y - offsetY
                touchArea[actualX - halfPoint, actualY - halfPoint, actualX + halfPoint] =
                    actualY + halfPoint
                for (corner in corners) {
                    if (touchArea.contains(corner.x, corner.y)) {
                        selectedPoint = corner
                        invalidate()
                        interactionListener?.onInteractionChanged(true)
                        return true
                    }
                }
                for (edge in edges) {
                    val handle = edge.handle
                    if (touchArea.contains(handle.x, handle.y)) {
                        selectedEdge = edge
                        // Raw event coordinates are stored so ACTION_MOVE can work from per-event
                        // deltas.
                        edge.prevX = event.x
                        edge.prevY = event.y

                        // Initialize new edge lines
                        edge.lineA.calculateLine(edge.pointA, edge.pointFarA)
                        edge.lineB.calculateLine(edge.pointB, edge.pointFarB)

                        // Move the drag handle to where we pressed first
                        dragPoint.set(handle)
                        invalidate()
                        interactionListener?.onInteractionChanged(true)
                        return true
                    }
                }
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                if (selectedPoint != null) {
                    // The corner jumps to the finger position, is clamped to the image, and the
                    // corners are re-sorted in case the drag crossed another corner.
                    selectedPoint!![event.x - offsetX] = event.y - offsetY
                    clampToBounds(selectedPoint)
                    updateCornersAndEdges()
                    invalidate()
                } else if (selectedEdge != null) {
                    val edge = selectedEdge

                    // Move the whole edge
                    val distanceX = event.x - edge!!.prevX
                    val distanceY = event.y - edge.prevY
                    // dragPoint follows the finger even while the edge is snapped, so the edge can
                    // leave a line once the finger is far enough away.
                    dragPoint.offset(distanceX, distanceY)

                    // Remember old points in the events of falling back:
                    savedPointA.set(edge.pointA)
                    savedPointB.set(edge.pointB)

                    // Find actual "normal snapped" position
                    val (adjacent, distance) = findNearestLine(edge, dragPoint)
                    // Snapping copies the detected segment's endpoints; otherwise both endpoints
                    // shift by the gap between dragPoint and the edge's current handle.
                    if (adjacent != null && distance < snapThreshold) {
                        // Snap to adjacent line
                        edge.pointA.set(adjacent.start)
                        edge.pointB.set(adjacent.end)
                        edge.isDetectedLine = true
                    } else {
                        // Update new edge diagonal
                        edge.isDetectedLine = false
                        val actualHandle = edge.handle
                        val offsetX = dragPoint.x - actualHandle.x
                        val offsetY = dragPoint.y - actualHandle.y
                        edge.pointA.offset(offsetX, offsetY)
                        edge.pointB.offset(offsetX, offsetY)
                    }

                    // Update the normal edge line:
                    edge.edgeLine.calculateLine(edge.pointA, edge.pointB)

                    // Update the intersection:
                    val intersectionA =
                        edge.edgeLine.getIntersectionPoint(edge.lineA)
                    // A NaN intersection, as when the edge is parallel to a neighbouring side,
                    // restores the endpoints saved before this step.
                    if (intersectionA.x.isNaN() || intersectionA.y.isNaN()) {
                        restoreSelectedEdge()
                        return false
                    }
                    edge.pointA.set(intersectionA)
                    val intersectionB =
                        edge.edgeLine.getIntersectionPoint(edge.lineB)
                    if (intersectionB.x.isNaN() || intersectionB.y.isNaN()) {
                        restoreSelectedEdge()
                        return false
                    }
                    edge.pointB.set(intersectionB)

                    // fix points
                    clampToBounds(edge.pointA)
                    clampToBounds(edge.pointB)
                    edge.prevX = event.x
                    edge.prevY = event.y
                    invalidate()
                }
                // Runs after every move event, even when nothing is selected.
                updateMatchState()
                return true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Ending or cancelling the gesture drops the selection and the zoom point, then
                // refreshes exclusion areas for the new handle positions.
                selectedPoint = null
                selectedEdge = null
                magnifier?.clearZoomPoint()
                interactionListener?.onInteractionChanged(false)
                updateSystemGestureExclusion()
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Update centroid for sorting.
     */
    fun updateCentroid() {
        // Divides by POLYGON_CORNER_COUNT, which matches corners because init adds exactly four
        // points and they are never removed.
        var sumX = 0f
        var sumY = 0f
        for (corner in corners) {
            sumX += corner.x
            sumY += corner.y
        }
        centerX = sumX / POLYGON_CORNER_COUNT
        centerY = sumY / POLYGON_CORNER_COUNT
    }

    /**
     * Make sure the input point is remaining inside the image view.
     */
    private fun clampToBounds(input: PointF?) {
        // The drawn image spans the view minus equal margins: width 1080 with offsetX 40 allows x
        // from 0 to 1000.
        val maxX = width.toFloat() - 2 * offsetX
        val maxY = height.toFloat() - 2 * offsetY
        input!!.set(
            input.x.coerceIn(0f, maxX),
            input.y.coerceIn(0f, maxY)
        )
    }

    /**
     * True when every point of PolygonHelper.getFullPolygon has a point of the current polygon
     * within MATCH_TOLERANCE on both axes; updatePolygonPoints is called again for each of those
     * points.
     */
    private fun updateMatchState() {
        val fullPolygon = PolygonHelper.getFullPolygon()
        val flag = fullPolygon.all { point ->
            updatePolygonPoints().any { polygonPoint ->
                abs(point.x - polygonPoint.x) < MATCH_TOLERANCE && abs(point.y - polygonPoint.y) < MATCH_TOLERANCE
            }
        }
        if (matchesDetectedPolygon != flag) {
            rectangleListener?.onRectangleStateChanged(flag)
            matchesDetectedPolygon = flag
        }
    }

    /**
     * Returns without work when no drawable is set, and runs the layout only when the intrinsic
     * size changes.
     */
    private fun checkDrawableSize() {
        val drawable = imageView.drawable ?: return
        if (drawable.intrinsicWidth != lastDrawableWidth || drawable.intrinsicHeight != lastDrawableHeight) {
            lastDrawableWidth = drawable.intrinsicWidth
            lastDrawableHeight = drawable.intrinsicHeight
            updateImageLayout()
        }
    }

    /**
     * Meant to be read after an image is set; the declared type does not allow a null drawable.
     */
    val imageDrawable: Drawable
        get() = imageView.drawable

    /**
     * Converts the drawn corners back into the polygon and returns it.
     */
    fun updatePolygonPoints(): List<PointF> {
        // Converts back only when both lists have data; otherwise the stored polygon is returned
        // as it stands.
        if (corners.isNotEmpty() && polygon.isNotEmpty()) {
            drawingPolygonHelper.getPolygonFromDrawingPolygon(
                corners,
                polygon
            )
        }
        return polygon
    }

    /**
     * Restores the last position of the selected edge.
     */
    private fun restoreSelectedEdge() {
        if (selectedEdge == null) return
        selectedEdge!!.pointA.set(savedPointA)
        selectedEdge!!.pointB.set(savedPointB)
        selectedEdge!!.edgeLine.calculateLine(
            selectedEdge!!.pointA, selectedEdge!!.pointB
        )
    }

    /**
     * Rebuilds edges.
     */
    private fun rebuildEdges() {
        edges.clear()
        val count = corners.size
        for (i in 0 until count) {
            val edge = Edge()
            edge.pointA = corners[i]
            edge.pointB = corners[(i + 1) % count]
            edge.pointFarA = corners[(i + count - 1) % count]
            edge.pointFarB = corners[(i + 2) % count]
            edges.add(edge)
        }
    }

    /**
     * Relinks the existing Edge objects instead of creating new ones, so a held selectedEdge stays
     * valid; (i + 3) % 4 is the same corner as (i - 1) % 4. edges must hold at least as many
     * entries as corners.
     */
    fun refreshEdges() {
        for (i in corners.indices) {
            val edge = edges[i]
            edge.pointA = corners[i]
            edge.pointB = corners[(i + 1) % corners.size]
            edge.pointFarA = corners[(i + 3) % corners.size]
            edge.pointFarB = corners[(i + 2) % corners.size]
        }
    }

    /**
     * Updates image offset and scales according to the current image size.
     */
    private fun updateImageLayout() {
        // Without a drawable, the offsets and scales keep their old values.
        val drawable = imageView.drawable ?: return
        offsetX = 0f
        offsetY = 0f

        imageView.imageMatrix.getValues(matrixValues)
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        val viewSourceRectangle = RectF(
            0f, 0f,
            scaleX * drawableWidth,
            scaleY * drawableHeight
        )

        // Multiplying by the current view scale cancels it from the fit, giving the drawable's fit
        // scale for 0 and 90 degrees.
        scaleUnrotated = scaleX * computeFitScale(this, 0f, viewSourceRectangle)
        scaleRotated = scaleY * computeFitScale(this, 90f, viewSourceRectangle)

        // The unrotated scale is used for both offsets
        if (scaleUnrotated * drawableWidth < width) {
            // Centres the image: (1080 - 1000) shr 1 = 40 for a 1000-wide image in a 1080-wide
            // view, since shr binds more loosely than minus.
            offsetX = (width - (drawableWidth * scaleUnrotated).toInt() shr 1).toFloat()
        }
        if (scaleUnrotated * drawableHeight < height) {
            offsetY = (height - (drawableHeight * scaleUnrotated).toInt() shr 1).toFloat()
        }

        // Update size to fit the visible area
        drawingPolygonHelper.setImageSize(
            ceil(drawableWidth.toDouble() * scaleUnrotated).toInt(),
            ceil(drawableHeight.toDouble() * scaleUnrotated).toInt()
        )

        // Store the rotated scale as a proportion of the unrotated scale
        this.scaleRotated = scaleRotated / scaleUnrotated

        // Reset the unrotated scale factor
        scaleUnrotated = 1.0f
        // Reapplies the rotated scale only when rotation / 90 leaves 1 or -1 modulo 2, for example
        // 90, 270, -90 or -270.
        if (abs(rotation / 90 % 2) == 1.0f) {
            // Applies the rotated ratio to the view scale; at 0 or 180 the view scale is left as
            // it is.
            scaleX = scaleRotated
            scaleY = scaleRotated
        }

        // Update drawing polygon
        if (polygon.isNotEmpty()) {
            drawingPolygonHelper.getDrawingPolygon(polygon, corners)
        }
    }

    /**
     * Overwrite the set rotation.
     */
    override fun setRotation(newRotation: Float) {
        // Routes every rotation set from outside through applyRotation without animation, so
        // targetRotation and the scale stay in step.
        applyRotation(newRotation, false)
    }

    /**
     * Correctly order points A, B, C, D for a rectangle clockwise order.
     *
     * @return `false` if the rectangle has not been reordered.
     */
    private fun reorderCorners(): Boolean {
        // Drains the four corners from the queue in ascending angle around the centroid, leaving
        // it empty; `!=` uses PointF equality, so it returns true only if some slot now holds a
        // different point.
        var modified = false
        sortedCorners.addAll(corners)
        for (i in 0 until POLYGON_CORNER_COUNT) {
            val corner = sortedCorners.remove()
            if (corner != corners[i]) {
                modified = true
            }
            corners[i] = corner
        }
        return modified
    }

    /**
     * Re-sorts the corners around their centroid and relinks the edges if the order changed.
     */
    fun updateCornersAndEdges() {
        // The centroid must be updated before sorting, because the comparator reads it.
        updateCentroid()
        if (reorderCorners()) {
            refreshEdges()
        }
    }

    init {
        addView(imageView)
        // Throws IllegalStateException at construction unless the SDK is initialized, except in
        // the layout editor.
        check(
            !(!isInEditMode && !GalleroSDKInitializer.isInitialized())
        ) { "Gallero SDK is not initialized. Please use GalleroSDKInitializer for the first SDK initialization." }

        // Load styles
        var anchorColor: Int? = null
        val styledAttributes = context.theme
            .obtainStyledAttributes(attrs, R.styleable.EditPolygonImageView, 0, 0)
        try {
            borderPaint.color = styledAttributes.getColor(
                R.styleable.EditPolygonImageView_edgeColor, Color.TRANSPARENT
            )
            // anchorColor stays null when the attribute is absent, so the handle bitmaps are drawn
            // untinted.
            anchorColor =
                if (styledAttributes.hasValue(R.styleable.EditPolygonImageView_anchorPointColor)) styledAttributes.getColor(
                    R.styleable.EditPolygonImageView_anchorPointColor,
                    Color.TRANSPARENT
                ) else null
            // Without edgeColorOnLine, snapped edges use the normal edge colour.
            detectionPaint.color = styledAttributes.getColor(
                R.styleable.EditPolygonImageView_edgeColorOnLine, borderPaint.color
            )
            cornerDrawable = ResourcesCompat.getDrawable(
                this@EditPolygonImageView.resources,
                styledAttributes.getResourceId(
                    R.styleable.EditPolygonImageView_cornerImageSrc,
                    R.drawable.ui_crop_handle_corner
                ), null
            )
            edgeDrawable = ResourcesCompat.getDrawable(
                this@EditPolygonImageView.resources,
                styledAttributes.getResourceId(
                    R.styleable.EditPolygonImageView_edgeImageSrc,
                    R.drawable.ui_crop_handle_horizontal
                ), null
            )
            snapThreshold = styledAttributes.getDimension(
                R.styleable.EditPolygonImageView_magneticLineTreshold,
                resources.getDimension(R.dimen.magnetic_line_threshold)
            )
            strokeWidth = styledAttributes.getDimension(
                R.styleable.EditPolygonImageView_editPolygonStrokeWidth,
                resources.getDimension(R.dimen.polygon_stroke_width)
            )
            pointSize = styledAttributes.getDimensionPixelSize(
                R.styleable.EditPolygonImageView_editPolygonHandleSize,
                resources.getDimensionPixelSize(R.dimen.edit_polygon_handle_size)
            )
        } finally {
            styledAttributes.recycle()
        }
        polygon = listOf()
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = strokeWidth
        borderPaint.isAntiAlias = true
        borderPaint.strokeCap = Paint.Cap.SQUARE
        detectionPaint.style = Paint.Style.STROKE
        detectionPaint.strokeWidth = strokeWidth
        detectionPaint.isAntiAlias = true
        detectionPaint.strokeCap = Paint.Cap.SQUARE
        bitmapPaint.isAntiAlias = true
        bitmapPaint.isFilterBitmap = true
        if (anchorColor != null) {
            bitmapPaint.colorFilter = PorterDuffColorFilter(
                anchorColor,
                PorterDuff.Mode.MULTIPLY
            )
        }
        // Four placeholder corners at the origin, which the first polygon and layout replace.
        var i = 0
        while (i < POLYGON_CORNER_COUNT) {
            corners.add(PointF())
            i++
        }

        // Will be updated after layout
        rebuildEdges()
        // No padding on the inner image view, so the image can use the whole frame.
        imageView.setPadding(0, 0, 0, 0)
    }

    companion object {
        /**
         * Corner count assumed by updateCentroid and reorderCorners.
         */
        const val POLYGON_CORNER_COUNT = 4
        /**
         * Tolerance on each axis used by updateMatchState.
         */
        const val MATCH_TOLERANCE = 0.01
        const val FULL_CIRCLE_DEGREES = 360

        /**
         * Compare 2 corners by angle. Used to detect if we have swapped 2 corners.
         */
        private fun compareByAngle(
            polygonView: EditPolygonImageView,
            a: PointF,
            b: PointF
        ): Int {
            // Orders by atan2 around the centroid, from -π to π; with y growing downward, (1, 0)
            // at angle 0 sorts before (0, 1) at π/2, which is clockwise on screen.
            return atan2(a.y.toDouble() - polygonView.centerY, a.x.toDouble() - polygonView.centerX)
                .compareTo(
                    atan2(
                        b.y.toDouble() - polygonView.centerY,
                        b.x.toDouble() - polygonView.centerX
                    )
                )
        }
    }
}
