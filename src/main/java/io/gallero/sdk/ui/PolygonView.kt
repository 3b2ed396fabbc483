/*
 * Draws a detected document outline over the camera view and traces auto-snapping progress along
 * it. Detection results reach resultHandler, are posted to the UI thread and go through
 * applyDetection, which picks paints by status and hands the new corners to spring animations that
 * move currentCoordinates toward targetCoordinates. An endlessly repeating loop animator rebuilds
 * the outline and progress paths from currentCoordinates on each tick and redraws, so the outline
 * visibly follows the springs. Auto-snapping callbacks start a sweep animation and then a finish
 * animation; while the finish runs, incoming detections are ignored until a reset clears that
 * state.
 */
package io.gallero.sdk.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.annotation.ColorInt
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation

import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.autosnapping.AutoSnapper
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.util.view.PolygonViewHelper

import io.gallero.sdk.R

open class PolygonView : View, PolygonOverlay, AutoSnapper.AutoSnappingListener {

    /**
     * Whether onDraw fills the polygon; copied from fillEnabled or fillEnabledOK on each
     * detection, depending on its status.
     */
    private var fillVisible: Boolean = false
    /**
     * Auto-snap progress in thousandths of the outline's perimeter; 0 hides the progress stroke,
     * 900 traces 90% of it.
     */
    private var progress: Int = 0
    private var hasPolygon: Boolean = false
    /**
     * True from the end of the sweep until a reset; while set, resultHandler drops detections so
     * the outline stays where it was during the finish animation.
     */
    private var frameHandlingEnabled: Boolean = false
    private var drawShadow: Boolean = false
    /**
     * Set when the non-OK fill colour is not fully transparent; a filled polygon suppresses the
     * stroke shadow in updateShadow.
     */
    private var fillEnabled: Boolean = false
    private var fillEnabledOK: Boolean = false
    @JvmField
    protected var polygon: List<PointF> = emptyList()

    /**
     * Four corners as x,y pairs (even index x, odd index y), starting as the unit square; the
     * springs write into this array and the paths are built from it.
     */
    private var currentCoordinates: FloatArray = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
    /**
     * Corner positions the springs move toward, in the same x,y layout as currentCoordinates.
     */
    private var targetCoordinates: FloatArray = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)

    private val strokePaint: Paint = Paint()
    private val fillPaint: Paint = Paint()
    private val strokePaintOK: Paint = Paint()
    private val fillPaintOK: Paint = Paint()
    private val autoSnapPaint = Paint()
    /**
     * One CornerPathEffect is shared by every paint; buildProgressPath composes it with the dash
     * effect, so it must be kept current here as well as on the paints.
     */
    private var cornerEffect = CornerPathEffect(0f)

    private val polygonPath = Path()
    private val progressPath = Path()

    private var helper = PolygonViewHelper()
    private var detectionStatus = DocumentDetectionStatus.ERROR_NOTHING_DETECTED

    /**
     * Chosen in applyDetection by detection status; onDraw reads these only once hasPolygon is
     * true.
     */
    private lateinit var currentFillPaint: Paint
    private lateinit var currentStrokePaint: Paint

    /**
     * Its animated value is never read: the animator serves as a per-frame tick that rebuilds the
     * paths from the spring-driven coordinates and invalidates, repeating every LOOP_DURATION for
     * as long as the view is attached.
     */
    private val loopAnimator = ValueAnimator.ofInt(LOOP_CYCLE).apply {
        duration = LOOP_DURATION
        repeatMode = ValueAnimator.RESTART
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            // Skips the path rebuild and redraw while the view is hidden.
            if (visibility == View.VISIBLE) {
                buildProgressPath(currentCoordinates, progress)
                invalidate()
            }
        }
    }

    /**
     * Turning animations off cancels the sweep and finish; cancelling the sweep marks it canceled,
     * so its end callback does not go on to start the finish animation.
     */
    var animationsEnabled: Boolean = true
        set(value) {
            if (!value) {
                sweepAnimator.cancel()
                finishAnimator.cancel()
            }
            field = value
        }

    /**
     * Ramps progress up to SWEEP_START over the duration given by the auto-snapper, then hands off
     * to finishAnimator.
     */
    private var sweepAnimator: ValueAnimator
    /**
     * Takes progress from SWEEP_START to SWEEP_END over FINISH_DURATION with a decelerating curve,
     * that is from 90% to 100% of the perimeter over three seconds.
     */
    private var finishAnimator: ValueAnimator
    @JvmField
    var resultHandler: DocumentScannerFrameHandler.ResultHandler

    constructor(context: Context) : super(context) {
        // Sweep animator; its start value comes from ofInt and the duration is set on each run by
        // onAutoSnappingIn.
        sweepAnimator = ValueAnimator.ofInt(SWEEP_START).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                if (visibility == View.VISIBLE && animationsEnabled) {
                    progress = this.animatedValue as Int
                    buildProgressPath(currentCoordinates, progress)
                }
            }

            addListener(object : Animator.AnimatorListener {
                // Lets onAnimationEnd tell a natural finish from a cancel, since a cancelled
                // animator still reports end; it is cleared on each start.
                private var canceled = false

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Only a sweep that ran to its end chains into the finish animation, and it
                    // freezes detection updates first.
                    if (!canceled && !finishAnimator.isRunning && animationsEnabled) {
                        frameHandlingEnabled = true
                        finishAnimator.start()
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                    canceled = true
                }

                override fun onAnimationStart(animator: Animator) {
                    canceled = false
                }
            })
        }
        finishAnimator = ValueAnimator.ofInt(SWEEP_START, SWEEP_END).apply {
            interpolator = DecelerateInterpolator()
            duration = FINISH_DURATION
            addUpdateListener {
                if (visibility == View.VISIBLE && animationsEnabled) {
                    progress = this.animatedValue as Int
                    buildProgressPath(currentCoordinates, progress)
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Posted so the reset runs after the animator has finished; the progress check
                    // leaves things alone when a reset already set progress to 0.
                    post {
                        if (progress > SWEEP_START) {
                            frameHandlingEnabled = false
                            progress = 0
                            invalidate()
                        }
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
        }
        // Detections arriving while frameHandlingEnabled is true are dropped, freezing the
        // outline; the lambda always returns false.
        resultHandler = DocumentScannerFrameHandler.ResultHandler { result ->
            when (result) {
                is FrameResult.DetectedResult -> if (!frameHandlingEnabled) {
                    val detectedFrame: DocumentScannerFrameHandler.DetectedFrame = result.value
                    post {
                        applyDetection(
                                detectedFrame.detectionStatus,
                                detectedFrame.frameOrientation,
                                detectedFrame.polygon
                        )
                    }
                }

                else -> {
                    // Ignore for this View
                }
            }
            false
        }
        // One spring per entry of currentCoordinates, eight in total, each bound through
        // CoordinateProperty to its own slot and given the matching target as its final position.
        springAnimations = currentCoordinates.mapIndexed { index, _ ->
            SpringAnimation(this, CoordinateProperty(index), targetCoordinates[index]).apply {
                with(spring) {
                    i(300.0f)
                    g(0.9f)
                }
            }
        }
        // No attribute set here, so only the resource defaults from initPaints apply.
        initPaints(context, null)
    }

    /**
     * Builds the same animators, result handler and springs as the one-argument constructor, then
     * also reads the XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        sweepAnimator = ValueAnimator.ofInt(SWEEP_START).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                if (visibility == View.VISIBLE && animationsEnabled) {
                    progress = this.animatedValue as Int
                    buildProgressPath(currentCoordinates, progress)
                }
            }

            addListener(object : Animator.AnimatorListener {

                private var canceled = false

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    if (!canceled && !finishAnimator.isRunning && animationsEnabled) {
                        frameHandlingEnabled = true
                        finishAnimator.start()
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                    canceled = true
                }

                override fun onAnimationStart(animator: Animator) {
                    canceled = false
                }
            })
        }
        finishAnimator = ValueAnimator.ofInt(SWEEP_START, SWEEP_END).apply {
            interpolator = DecelerateInterpolator()
            duration = FINISH_DURATION
            addUpdateListener {
                if (visibility == View.VISIBLE && animationsEnabled) {
                    progress = this.animatedValue as Int
                    buildProgressPath(currentCoordinates, progress)
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    post {
                        if (progress > SWEEP_START) {
                            frameHandlingEnabled = false
                            progress = 0
                            invalidate()
                        }
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
        }
        resultHandler = DocumentScannerFrameHandler.ResultHandler { result ->
            when (result) {
                is FrameResult.DetectedResult -> if (!frameHandlingEnabled) {
                    val detectedFrame: DocumentScannerFrameHandler.DetectedFrame = result.value
                    post {
                        applyDetection(
                                detectedFrame.detectionStatus,
                                detectedFrame.frameOrientation,
                                detectedFrame.polygon
                        )
                    }
                }

                else -> {
                    // Ignore for this View
                }
            }
            false
        }
        springAnimations = currentCoordinates.mapIndexed { index, _ ->
            SpringAnimation(this, CoordinateProperty(index), targetCoordinates[index]).apply {
                with(spring) {
                    i(300.0f)
                    g(0.9f)
                }
            }
        }
        // Passing attrs lets readAttributes override the resource defaults.
        initPaints(context, attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts the per-frame path rebuild only while attached; it is cancelled again on detach.
        loopAnimator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loopAnimator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn until a non-empty polygon has arrived; the progress stroke is drawn
        // last so it sits above the outline.
        if (hasPolygon) {
            if (fillVisible) {
                canvas.drawPath(polygonPath, currentFillPaint)
            }
            canvas.drawPath(polygonPath, currentStrokePaint)
            canvas.drawPath(progressPath, autoSnapPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Gives the helper the view's bounds, which polygonToPoints works against when it fills
        // the coordinate arrays.
        helper.setLayout(0, 0, w, h)
    }

    /**
     * Posted to the UI thread; a new sweep starts only when neither the sweep nor the finish is
     * running, so repeated calls during a snap do not restart it.
     */
    override fun onAutoSnappingIn(duration: Long) {
        post {
            if (!sweepAnimator.isRunning && !finishAnimator.isRunning && animationsEnabled) {
                sweepAnimator.setDuration(duration)
                sweepAnimator.start()
            }
        }
    }

    /**
     * Finishing and cancelling both go through the same posted reset.
     */
    override fun onAutoSnappingFinished() {
        scheduleReset()
    }

    override fun onAutoSnappingCanceled() {
        scheduleReset()
    }

    /**
     * Assigned in both constructors after targetCoordinates exists, so every spring has an initial
     * final position.
     */
    var springAnimations: List<SpringAnimation>

    /**
     * Rebuilds the closed outline from the x,y pairs and sets the progress path to the same shape
     * when progress is positive. The dash effect draws a dash of length times progress over 1000,
     * then a gap of the full length, so only one partial trace shows: with a 2000 px perimeter and
     * progress 900, an 1800 px dash is drawn and the gap covers the rest.
     */
    private fun buildProgressPath(polygon: FloatArray, progress: Int) {
        polygonPath.rewind()
        polygonPath.moveTo(polygon[0], polygon[1])
        for (i in 2..polygon.size - 1 step 2) {
            polygonPath.lineTo(polygon[i], polygon[i + 1])
        }
        polygonPath.close()
        val measure = PathMeasure(polygonPath, false)
        val length = measure.length
        val p = progress.toFloat() / 1000
        progressPath.rewind()
        // At progress 0 the progress path stays empty, so onDraw draws no progress stroke.
        if (progress > 0) {
            progressPath.addPath(polygonPath)
            // Replaces the corner effect set by readAttributes or setCornerRadius with a dash
            // composed with that same corner effect, so the progress stroke keeps the rounded
            // corners.
            autoSnapPaint.pathEffect = ComposePathEffect(DashPathEffect(floatArrayOf(length * p, length), 0.0f), cornerEffect)

            progressPath.rLineTo(0.0f, 0.0f)
        }
    }

    /**
     * Applies the resource defaults to every paint first; XML attributes, when present, overwrite
     * them afterwards.
     */
    private fun initPaints(context: Context, attrs: AttributeSet?) {
        val cornerRadius = resources.getDimension(R.dimen.polygon_stroke_radius)
        cornerEffect = CornerPathEffect(cornerRadius)
        with(strokePaint) {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.polygon_stroke_width)
            isAntiAlias = true
            pathEffect = CornerPathEffect(cornerRadius)
            strokeCap = Paint.Cap.SQUARE
        }
        with(fillPaint) {
            color = Color.GREEN
            style = Paint.Style.FILL
        }

        with(strokePaintOK) {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.polygon_stroke_width)
            isAntiAlias = true
            strokeCap = Paint.Cap.SQUARE
            pathEffect = CornerPathEffect(cornerRadius)
        }
        with(fillPaintOK) {
            color = Color.GREEN
            style = Paint.Style.FILL
            pathEffect = CornerPathEffect(cornerRadius)
        }

        with(autoSnapPaint) {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.polygon_autosnap_stroke_width)
            isAntiAlias = true
            strokeCap = Paint.Cap.SQUARE
        }
        polygon = emptyList()
        attrs?.let {
            readAttributes(context, it)
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PolygonView)

        try {
            // Fill
            val fill = typedArray.getColor(R.styleable.PolygonView_polygonFillColor, 0)
            // A colour of 0 means no fill attribute, or a fully transparent one, and disables the
            // fill.
            fillEnabled = fill != 0
            fillPaint.color = fill
            // Stroke
            val strokeColor =
                    typedArray.getColor(R.styleable.PolygonView_polygonStrokeColor, Color.WHITE)
            strokePaint.color = strokeColor

            // Fill OK
            val fillOK = typedArray.getColor(R.styleable.PolygonView_polygonFillColorOK, fill)
            fillEnabledOK = fillOK != 0
            fillPaintOK.color = fillOK
            // Stroke OK
            val strokeColorOK =
                    typedArray.getColor(R.styleable.PolygonView_polygonStrokeColorOK, strokeColor)
            strokePaintOK.color = strokeColorOK

            val cornerRadius = typedArray.getDimension(
                    R.styleable.PolygonView_polygonRoundedCornersRadius,
                    resources.getDimension(R.dimen.polygon_stroke_radius)
            )
            cornerEffect = CornerPathEffect(cornerRadius)
            strokePaintOK.pathEffect = cornerEffect
            fillPaintOK.pathEffect = cornerEffect
            fillPaint.pathEffect = cornerEffect
            strokePaint.pathEffect = cornerEffect
            // Overwritten on the next progress rebuild by the composed dash effect, which reuses
            // cornerEffect.
            autoSnapPaint.pathEffect = cornerEffect

            val strokeWidth = typedArray.getDimension(
                    R.styleable.PolygonView_polygonStrokeWidth,
                    resources.getDimension(R.dimen.polygon_stroke_width)
            )
            val autoSnapStrokeWidth = typedArray.getDimension(
                    R.styleable.PolygonView_polygonAutoSnapStrokeWidth,
                    resources.getDimension(R.dimen.polygon_autosnap_stroke_width)
            )

            val autoSnapStrokeColor = typedArray.getColor(
                    R.styleable.PolygonView_polygonAutoSnappingProgressStrokeColor,
                    autoSnapPaint.color
            )

            autoSnapPaint.strokeWidth = autoSnapStrokeWidth

            autoSnapPaint.color = autoSnapStrokeColor

            strokePaint.strokeWidth = strokeWidth
            strokePaintOK.strokeWidth = strokeWidth
            drawShadow = typedArray.getBoolean(R.styleable.PolygonView_drawShadow, false)
            updateShadow(drawShadow)
        } finally {
            // The typed array is returned even if reading an attribute throws.
            typedArray.recycle()
        }
    }

    /**
     * A black glow of radius 35 is added to a stroke only when its matching fill is disabled and
     * shadows were requested; otherwise any earlier shadow is removed.
     */
    private fun updateShadow(drawShadow: Boolean) {
        // Shadows are only applied from API 26 on
        val isDynamicShadowSupported = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O

        if (!fillEnabled && drawShadow && isDynamicShadowSupported) {
            strokePaint.setShadowLayer(35f, 0f, 0f, Color.BLACK)
        } else {
            strokePaint.clearShadowLayer()
        }
        if (!fillEnabledOK && drawShadow && isDynamicShadowSupported) {
            strokePaintOK.setShadowLayer(35f, 0f, 0f, Color.BLACK)
        } else {
            strokePaintOK.clearShadowLayer()
        }
    }


    /**
     * Posted so it runs on the UI thread after any animator callback in progress; clears the
     * detection freeze, stops both animators and hides the progress stroke.
     */
    internal fun scheduleReset() {
        post {
            frameHandlingEnabled = false
            sweepAnimator.cancel()
            finishAnimator.cancel()
            progress = 0
            invalidate()
        }
    }

    /**
     * Runs on the UI thread. OK status selects the OK paints and OK fill setting, any other status
     * the plain ones; an empty polygon hides the outline, anything else becomes the new spring
     * target.
     */
    private fun applyDetection(
        detectionStatus: DocumentDetectionStatus,
        orientation: Int,
        polygon: List<PointF>
    ) {
        this.detectionStatus = detectionStatus
        currentFillPaint =
            if (detectionStatus === DocumentDetectionStatus.OK) fillPaintOK else fillPaint
        currentStrokePaint =
            if (detectionStatus === DocumentDetectionStatus.OK) strokePaintOK else strokePaint
        fillVisible =
            if (detectionStatus === DocumentDetectionStatus.OK) fillEnabledOK else fillEnabled
        this.polygon = polygon

        if (this.polygon.isEmpty()) {
            hasPolygon = false
        } else {
            updatePolygon(this.polygon)
        }
    }

    /**
     * When no polygon was showing, the current corners jump straight to the new polygon so the
     * outline appears in place instead of springing in from stale positions; afterwards only the
     * targets change and the springs animate toward them.
     */
    internal fun updatePolygon(polygon: List<PointF>) {

        if (!hasPolygon) {
            helper.polygonToPoints(polygon, currentCoordinates)
        }
        hasPolygon = true
        helper.polygonToPoints(polygon, targetCoordinates)

        for ((i, v) in springAnimations.withIndex()) {
            // Each spring receives the target value for its own coordinate slot.
            v.z(targetCoordinates[i])
        }
    }

    /**
     * Exposes one slot of currentCoordinates as an animatable float so a SpringAnimation can read
     * and write it.
     */
    private class CoordinateProperty(private val index: Int) :
            FloatPropertyCompat<PolygonView>("coordinate$index") {
        override fun getValue(view: PolygonView): Float {
            return view.currentCoordinates[index]
        }

        override fun setValue(view: PolygonView, value: Float) {
            view.currentCoordinates[index] = value
        }
    }

    /**
     * Fill is enabled for any colour except fully transparent, and the alpha is cut to 20%: opaque
     * 0xFFFF0000 becomes 0x33FF0000. The shadow is recomputed because it depends on whether a fill
     * is enabled.
     */
    fun setFillColor(@ColorInt color: Int) {
        fillEnabled = color != Color.TRANSPARENT
        fillPaint.color = Color.argb(
                (0.2 * Color.alpha(color)).toInt(),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        )
        updateShadow(drawShadow)
        postInvalidate()
    }

    /**
     * Same 20% alpha scaling and shadow update as setFillColor, applied to the OK state.
     */
    fun setFillColorOK(@ColorInt colorOK: Int) {
        fillEnabledOK = colorOK != Color.TRANSPARENT
        fillPaintOK.color = Color.argb(
                (0.2 * Color.alpha(colorOK)).toInt(),
                Color.red(colorOK),
                Color.green(colorOK),
                Color.blue(colorOK)
        )
        updateShadow(drawShadow)
        postInvalidate()
    }

    fun setStrokeColor(@ColorInt color: Int) {
        strokePaint.color = color
        postInvalidate()
    }

    fun setStrokeColorOK(@ColorInt colorOK: Int) {
        strokePaintOK.color = colorOK
        postInvalidate()
    }

    /**
     * The width is in pixels and applies to the stroke in both states.
     */
    fun setStrokeWidth(strokeWidth: Int) {
        strokePaint.strokeWidth = strokeWidth.toFloat()
        strokePaintOK.strokeWidth = strokeWidth.toFloat()
        postInvalidate()
    }

    fun setAutoSnapColor(@ColorInt autoSnapColor: Int) {
        autoSnapPaint.color = autoSnapColor
        postInvalidate()
    }

    fun setAutoSnapStrokeWidth(autoSnapStrokeWidth: Int) {
        autoSnapPaint.strokeWidth = autoSnapStrokeWidth.toFloat()
        postInvalidate()
    }

    /**
     * A single new CornerPathEffect is shared by all paints and stored so that later progress
     * rebuilds compose the dash with the new radius.
     */
    fun setCornerRadius(cornerRadius: Int) {
        val cornerEffect = CornerPathEffect(cornerRadius.toFloat())
        strokePaintOK.pathEffect = cornerEffect
        fillPaintOK.pathEffect = cornerEffect
        fillPaint.pathEffect = cornerEffect
        strokePaint.pathEffect = cornerEffect
        this.cornerEffect = cornerEffect
        autoSnapPaint.pathEffect = cornerEffect
        postInvalidate()
    }

    /**
     * Stored so that later fill colour changes recompute the shadow with the same setting.
     */
    fun setDrawShadow(drawShadow: Boolean) {
        this.drawShadow = drawShadow
        updateShadow(drawShadow)
        postInvalidate()
    }

    companion object {
        private const val ALPHA_SCALE = 0.2
        private const val PROGRESS_SCALE = 1000f
        /**
         * 900: the sweep ends at 90% of the perimeter and the finish animation draws the last 10%.
         */
        private const val SWEEP_START = (PROGRESS_SCALE * 0.9f).toInt()
        private const val SWEEP_END = PROGRESS_SCALE.toInt()
        private const val FINISH_DURATION = 3000L
        private const val LOOP_CYCLE = PROGRESS_SCALE.toInt()
        private const val LOOP_DURATION = 1000L
    }
}
