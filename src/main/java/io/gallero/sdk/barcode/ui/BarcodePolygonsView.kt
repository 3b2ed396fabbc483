/*
 * Draws animated outlines and tappable labels over barcodes found in camera preview frames.
 * frameHandler records each frame's size, orientation and finder rect. barcodesResultHandler then
 * merges the detected items into a map that keeps each item for RETAIN_BARCODE_TIMEOUT_MS after it
 * was last seen, and posts the surviving items to updatePolygon. updatePolygon reuses or creates a
 * BarcodeElement per item, attaches pooled label views and starts spring animations that move each
 * element's corner coordinates toward the item's polygon. An endless ValueAnimator started in
 * onAttachedToWindow rebuilds every element's path from those coordinates on each tick and
 * invalidates, and onDraw strokes and fills the paths with per-element paints chosen by highlight
 * state.
 */
package io.gallero.sdk.barcode.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode.R
import io.gallero.sdk.barcode.getTextWithExtension
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.ui.PolygonOverlay
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.view.PolygonViewHelper

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BarcodePolygonsView : FrameLayout, PolygonOverlay {

    /**
     * Rotation of the latest frame, passed to Matrix.setRotate as degrees when normalizing barcode
     * coordinates.
     */
    private var orientation: Int = 0
    /**
     * Both stay 0 until the first frame arrives, and scanner results are ignored while either is
     * 0.
     */
    private var frameWidth: Int = 0
    private var frameHeight: Int = 0
    /**
     * Per-frame ticker created in onAttachedToWindow and cancelled in onDetachedFromWindow.
     */
    private var frameAnimator: ValueAnimator? = null
    /**
     * Each field holds only the job launched most recently by updatePolygon; every launch
     * overwrites the previous reference.
     */
    var styleJob: Job? = null
    var appearanceJob: Job? = null
    var cancelJob: Job? = null
    /**
     * Elements from the last updatePolygon call, read by onDraw, touch handling, label click
     * lookup and the path ticker.
     */
    private var barcodeElements = listOf<BarcodeElement>()
    /**
     * Label views created so far, reused by position: the element at index i in an update gets the
     * i-th pooled view.
     */
    private var viewsPool: MutableList<View> = mutableListOf()
    /**
     * Maps each recently seen item to the time in milliseconds at which it is dropped;
     * BarcodeItemComparator orders the keys and decides which items count as the same key.
     */
    private var mapBarcodeValues: MutableMap<BarcodeItem, Long> = sortedMapOf(BarcodeItemComparator)
    /**
     * Fallback polygon style: drawn, filled both normally and highlighted, square corners, stroke
     * width 2; replaced by loadAttributes when the view is inflated with an attribute set.
     */
    private var defaultPolygonStyle: BarcodePolygonStyle = BarcodePolygonStyle(
            true,
            true,
            true,
            0f,
            2f,
            Color.WHITE,
            Color.BLACK,
            Color.WHITE,
            Color.BLACK,
            true
    )
    /**
     * Fallback label style: white text on a black container, inverted when highlighted, showing
     * code and type.
     */
    private var defaultTextViewStyle: BarcodeTextViewStyle = BarcodeTextViewStyle(
            Color.WHITE,
            Color.BLACK,
            Color.BLACK,
            Color.WHITE,
            BarcodeOverlayTextFormat.CODE_AND_TYPE
    )
    /**
     * Gets the view size in onSizeChanged and fills coordinate arrays from polygons in
     * animateToPolygon.
     */
    private val polygonHelper = PolygonViewHelper()
    /**
     * Finder rect of the latest frame, or an empty rect when the frame has none, so the left/top
     * offsets then default to 0.
     */
    private var finderRect = Rect()


    /**
     * Invoked with the item when its polygon area or its label view is tapped.
     */
    var polygonValueClickListener: PolygonValueClickListener? = null

    /**
     * Frame handler that records the size, orientation and finder rect of each preview frame,
     * which are used to map barcode coordinates onto this view.
     *
     * Use [processingEnabled] to enable or disable it.
     *
     * @see FrameHandlerBase
     */
    val frameHandler: FrameHandlerBase = object : FrameHandlerBase() {
        // Only records geometry for later coordinate mapping; it always returns false.
        override fun handleFrame(previewFrame: FrameHandlerBase.PreviewFrame): Boolean {
            frameWidth = previewFrame.width
            frameHeight = previewFrame.height
            orientation = previewFrame.frameOrientation
            finderRect = previewFrame.finderRect ?: Rect()
            return false
        }
    }

    /**
     * Results that arrive before any frame geometry is known, or that are not a DetectedResult,
     * are ignored. A DetectedResult whose value is not a BarcodeScannerResult counts as an empty
     * detection, which still lets expired items drop out.
     */
    val barcodesResultHandler: BarcodeScannerFrameHandler.ResultHandler =
            BarcodeScannerFrameHandler.ResultHandler {
                if (frameWidth != 0 && frameHeight != 0 && it is FrameResult.DetectedResult) {
                    val barcodeResult = it.value as? BarcodeScannerResult
                    val barcodes = barcodeResult?.barcodes ?: emptyList()
                    processNewFrame(barcodes)
                    // The keys are copied into a list so the posted update works on this frame's
                    // set even if a later result changes the map before it runs.
                    val items = mapBarcodeValues.keys.toList()
                    post {
                        updatePolygon(orientation, items)
                    }
                }
                // The handler always returns false.
                false
            }

    /**
     * Default delegate returns the view's default styles unchanged; assign a custom one to vary
     * styles per item.
     */
    var barcodeAppearanceDelegate: BarcodeAppearanceDelegate = object : BarcodeAppearanceDelegate {
        override fun getPolygonStyle(
                defaultStyle: BarcodePolygonStyle,
                barcodeItem: BarcodeItem
        ): BarcodePolygonStyle {
            return defaultStyle
        }

        override fun getTextViewStyle(
                defaultStyle: BarcodeTextViewStyle,
                barcodeItem: BarcodeItem
        ): BarcodeTextViewStyle {
            return defaultStyle
        }

    }

    /**
     * Default factory builds a Button label with a maximum width and end ellipsis, tinted with the
     * default container color and carrying an end arrow tinted with the text color. Setting this
     * to null leaves elements without labels, because createClickableView then returns null.
     */
    var barcodeItemViewFactory: BarcodeItemViewFactory? = object : BarcodeItemViewFactory {

        override fun createView(): View {
            return Button(context).apply {
                maxWidth = resources.getDimension(R.dimen.barcode_polygon_text_max_width).toInt()
                ellipsize = TextUtils.TruncateAt.END
                backgroundTintList =
                        ColorStateList.valueOf(defaultTextViewStyle.textContainerColor)
                // getDrawable may return null; the tint is applied only to a non-null drawable,
                // and a null one leaves the end slot empty.
                ContextCompat.getDrawable(context, R.drawable.gallero_arrow_forward_widget)
                        .apply { this?.setTint(defaultTextViewStyle.textColor) }
                        .let { setCompoundDrawablesWithIntrinsicBounds(null, null, it, null) }
                setTextColor(defaultTextViewStyle.textColor)
            }
        }
    }

    /**
     * Default binder ignores bindView and overrides bindViewLocal to style TextView labels from
     * the element's text style; labels that are not TextViews are left untouched.
     */
    var barcodeItemViewBinder: BarcodeItemViewBinder? = object : BarcodeItemViewBinder {
        // A format named A_B becomes "A B", followed by a newline and then the text with
        // extension.
        private fun formattedBarcodeName(barcodeItem: BarcodeItem): String =
                barcodeItem.format.name.replace("_", " ") + "\n" + barcodeItem.getTextWithExtension()

        override fun bindView(view: View, barcodeElement: BarcodeItem, shouldHighlight: Boolean) {
            // no-op
        }

        override fun bindViewLocal(barcodeElement: BarcodeElement) {
            (barcodeElement.view as? TextView)?.also { tv: TextView ->
                barcodeElement.textStyle.also {
                    val textFormat = it.textFormat
                    // NONE hides the label entirely, and any other format shows it.
                    tv.visibility =
                            when (textFormat) {
                                BarcodeOverlayTextFormat.NONE -> View.GONE
                                else -> View.VISIBLE
                            }
                    // CODE needs one line, while CODE_AND_TYPE needs two because the type and the
                    // code are separated by a newline.
                    tv.maxLines =
                            when (textFormat) {
                                BarcodeOverlayTextFormat.CODE -> 1
                                else -> 2
                            }
                    tv.text =
                            when (textFormat) {
                                BarcodeOverlayTextFormat.NONE -> ""
                                BarcodeOverlayTextFormat.CODE -> barcodeElement.barcodeItem.getTextWithExtension()
                                BarcodeOverlayTextFormat.CODE_AND_TYPE -> formattedBarcodeName(barcodeElement.barcodeItem)
                            }
                    // shouldHighlight is refreshed in updatePolygon just before this binder runs,
                    // and it selects the highlighted text and container colors.
                    tv.setTextColor(
                            if (barcodeElement.shouldHighlight) it.textHighlightedColor else it.textColor
                    )
                    tv.backgroundTintList =
                            ColorStateList.valueOf(
                                    if (barcodeElement.shouldHighlight) it.textContainerHighlightedColor
                                    else it.textContainerColor
                            )
                }
            }
        }
    }

    /**
     * Decides per item whether highlighted paints and label colors are used; when no delegate is
     * set, nothing is highlighted.
     */
    fun interface BarcodeHighlightDelegate {
        fun shouldHighlight(barcodeItem: BarcodeItem): Boolean
    }

    var barcodeHighlightDelegate: BarcodeHighlightDelegate? = null

    /**
     * Default placement centers the label horizontally below the polygon: for bounds spanning x
     * 100..300 with bottom 260 and an 80 px wide view, x = 200 - 40 = 160 and y = 260.
     */
    var barcodeItemPositionHandler: BarcodeItemViewPositionHandler? = object :
            BarcodeItemViewPositionHandler {
        override fun adjustPosition(view: View, path: List<PointF>, bounds: RectF) {
            view.x = bounds.centerX() - view.width / 2
            view.y = bounds.bottom
        }
    }

    /**
     * Reads and writes frameHandler's enabled flag and stores no state of its own.
     */
    var processingEnabled: Boolean
        get() = frameHandler.isEnabled()
        set(value) {
            frameHandler.setEnabled(value)
        }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView(context, attributeSet)
    }

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    /**
     * A FrameLayout skips onDraw by default, so setWillNotDraw(false) is needed for the polygons
     * to appear. Attributes are read only when an attribute set is given; the code-only
     * constructor keeps the built-in default styles.
     */
    private fun initView(context: Context, attributeSet: AttributeSet?) {
        setWillNotDraw(false)
        if (attributeSet != null) {
            loadAttributes(context, attributeSet)
        }
    }

    /**
     * On an element's first call, points is snapped straight to the polygon so the outline does
     * not spring in from the unit-square defaults. Later calls leave points where they are and let
     * the springs move them. Setting shouldDrawPolygon lets onDraw start showing the element.
     */
    private fun animateToPolygon(element: BarcodeElement) {
        if (!element.shouldDrawPolygon) {
            polygonHelper.polygonToPoints(element.polygon, element.points)
        }
        element.shouldDrawPolygon = true
        polygonHelper.polygonToPoints(element.polygon, element.animationPoints)
        // Animators and animationPoints share indexes: animator i moves coordinate i of points
        // toward animationPoints[i].
        element.animators.forEachIndexed { index, animation ->
            animation.animateToFinalPosition(element.animationPoints.toList()[index])
        }
    }

    /**
     * Matches items by format and raw text only, unlike BarcodeItemComparator, which uses the text
     * with extension; used for element reuse and for replacing retention-map entries.
     */
    internal fun compareBarcodeItems(a: BarcodeItem, b: BarcodeItem): Boolean {
        return (a.format == b.format && a.text == b.text)
    }

    /**
     * The owning element is found at click time because pooled views move between elements across
     * updates; a view that no current element owns does nothing when tapped.
     */
    private fun createClickableView(): View? {
        return barcodeItemViewFactory?.createView()?.apply {
            setOnClickListener {
                barcodeElements.firstOrNull { it.view == this }?.also {
                    polygonValueClickListener?.onClick(it.barcodeItem)
                }
            }
        }
    }

    /**
     * Keeps the fill color's RGB and scales its alpha by defaultFillPaintAlpha: an opaque alpha of
     * 255 becomes (255 * 0.2).toInt() = 51, and alpha 0 stays 0.
     */
    private fun fillPaint(paint: Paint, defaultPolygonStyle: BarcodePolygonStyle) {
        paint.color =
                defaultPolygonStyle.fillColor.let { color ->
                    val a = (color shr 24) and 0xff
                    val r = (color shr 16) and 0xff
                    val g = (color shr 8) and 0xff
                    val b = color and 0xff
                    Color.argb((a * defaultFillPaintAlpha).toInt(), r, g, b)
                }
        paint.pathEffect = CornerPathEffect(defaultPolygonStyle.cornerRadius)
        paint.style = Paint.Style.FILL
    }

    /**
     * Applies the same alpha scaling as fillPaint to the highlighted fill color.
     */
    private fun highlightedFillPaint(paint: Paint, defaultPolygonStyle: BarcodePolygonStyle) {
        paint.color =
                defaultPolygonStyle.fillHighlightedColor.let { color ->
                    val a = (color shr 24) and 0xff
                    val r = (color shr 16) and 0xff
                    val g = (color shr 8) and 0xff
                    val b = color and 0xff
                    Color.argb((a * defaultFillPaintAlpha).toInt(), r, g, b)
                }
        paint.pathEffect = CornerPathEffect(defaultPolygonStyle.cornerRadius)
        paint.style = Paint.Style.FILL
    }

    /**
     * Reads the styleable attributes into both default styles; the typed array is recycled in
     * finally even if a read throws.
     */
    private fun loadAttributes(context: Context, set: AttributeSet) {
        val typedArray =
                context.obtainStyledAttributes(set, R.styleable.BarcodePolygonsView)

        try {

            val fillColor =
                    typedArray.getColor(
                            R.styleable.BarcodePolygonsView_polygonFillColor,
                            Color.WHITE
                    )
            // A fill color of 0 (fully transparent) turns off filling for normal polygons; the
            // WHITE default keeps it on.
            val useFillColor = fillColor != 0
            val strokeColor =
                    typedArray.getColor(
                            R.styleable.BarcodePolygonsView_polygonStrokeColor,
                            Color.WHITE
                    )
            val cornerRadius =
                    typedArray.getDimension(
                            R.styleable.BarcodePolygonsView_polygonRoundedCornersRadius,
                            resources.getDimension(R.dimen.polygon_stroke_radius)
                    )

            val fillHighlightedColor =
                    typedArray.getColor(
                            R.styleable.BarcodePolygonsView_polygonFillHighlightedColor,
                            Color.BLACK
                    )
            // Reads the highlighted fill attribute a second time; a value of 0 turns off the
            // highlighted fill.
            val useFillHighlightedColor =
                    typedArray.getColor(
                            R.styleable.BarcodePolygonsView_polygonFillHighlightedColor,
                            Color.BLACK
                    ) != 0
            val strokeHighlightedColor =
                    typedArray.getColor(
                            R.styleable.BarcodePolygonsView_polygonStrokeHighlightedColor,
                            Color.BLACK
                    )
            val strokeWidth =
                    typedArray.getDimension(
                            R.styleable.BarcodePolygonsView_polygonStrokeWidth,
                            resources.getDimension(R.dimen.polygon_stroke_width)
                    )
            // Shadows default to off and only take effect on unfilled polygons, see updateShadows.
            val drawShadows =
                    typedArray.getBoolean(R.styleable.BarcodePolygonsView_drawShadow, false)
            defaultPolygonStyle =
                    BarcodePolygonStyle(
                            true,
                            useFillColor,
                            useFillHighlightedColor,
                            cornerRadius,
                            strokeWidth,
                            strokeColor,
                            strokeHighlightedColor,
                            fillColor,
                            fillHighlightedColor,
                            drawShadows
                    )
            val textColor =
                    typedArray.getColor(R.styleable.BarcodePolygonsView_textColor, Color.WHITE)
            val highlightedTextColor =
                    typedArray.getColor(R.styleable.BarcodePolygonsView_textHighlightedColor, Color.BLACK)
            val textContainerTintColor =
                    typedArray.getColor(
                            R.styleable.BarcodePolygonsView_textContainerColor,
                            Color.BLACK
                    )
            val textContainerHighlightedColor =
                    typedArray.getColor(
                            R.styleable.BarcodePolygonsView_textContainerHighlightedColor,
                            Color.WHITE
                    )

            // The text format is always CODE_AND_TYPE here; only a BarcodeAppearanceDelegate can
            // choose another format per item.
            defaultTextViewStyle =
                    BarcodeTextViewStyle(
                            textColor,
                            highlightedTextColor,
                            textContainerTintColor,
                            textContainerHighlightedColor,
                            BarcodeOverlayTextFormat.CODE_AND_TYPE
                    )
        } finally {
            typedArray.recycle()
        }
    }

    // Normalizes the barcode quad to the rotated frame size, offset by the finder rect
    private fun mapBarcodePolygonToPointsArray(barcodeItem: BarcodeItem): List<PointF> {
        // Each point is shifted by the finder rect's left/top and divided by the rotated frame
        // size. Rotating the frame rect swaps width and height at 90 degrees: a 1920x1080 frame
        // gives 1080 wide by 1920 high, so point (540, 960) with a zero offset maps to (0.5, 0.5).
        val points = barcodeItem.quad
        return points.map { point ->
            val frameRect: RectF = RectF(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat())
            val outputRect: RectF = RectF()
            val matrix: Matrix = Matrix()
            matrix.setRotate(orientation.toFloat(), 0f, 0f)
            matrix.mapRect(outputRect, frameRect)
            val realTop = finderRect.top.toFloat()
            val realLeft = finderRect.left.toFloat()

            val localX: Float = (point.x.plus(realLeft)).div(outputRect.width())
            val localY: Float = (point.y + realTop) / outputRect.height()

            PointF(localX, localY)
        }
    }

    /**
     * Existing entries that match a new item by format and text are removed first so the fresh
     * item, with its current quad, becomes the key; a put over a comparator-equal key in the
     * sorted map would keep the old key object. Expired entries are removed last: an item seen at
     * t=1000 gets 1700 and is dropped by the first result handled at or after t=1700 that does not
     * contain it.
     */
    private fun processNewFrame(barcodeItems: List<BarcodeItem>) {
        val now = System.currentTimeMillis()
        mapBarcodeValues.entries.removeAll { (k, _) ->
            barcodeItems.any { compareBarcodeItems(k, it) }
        }
        barcodeItems.forEach {
            mapBarcodeValues[it] = now + RETAIN_BARCODE_TIMEOUT_MS
        }
        mapBarcodeValues.entries.removeAll { (_, v) -> v <= now }
    }

    /**
     * Both stroke paints share width, rounded-corner effect, anti-aliasing and square caps, and
     * differ only in color.
     */
    private fun strokeHighLightedPaint(paint: Paint, defaultPolygonStyle: BarcodePolygonStyle) {
        paint.color = defaultPolygonStyle.strokeHighlightedColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = defaultPolygonStyle.strokeWidth
        paint.isAntiAlias = true
        paint.pathEffect = CornerPathEffect(defaultPolygonStyle.cornerRadius)
        paint.strokeCap = Paint.Cap.SQUARE
    }

    private fun strokePaint(paint: Paint, defaultPolygonStyle: BarcodePolygonStyle) {
        paint.color = defaultPolygonStyle.strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = defaultPolygonStyle.strokeWidth
        paint.isAntiAlias = true
        paint.pathEffect = CornerPathEffect(defaultPolygonStyle.cornerRadius)
        paint.strokeCap = Paint.Cap.SQUARE
    }

    /**
     * Rebuilds the closed path from the eight animated coordinates, read as x,y pairs, and
     * collects the same vertices in path order for the position handler. The label is centered on
     * the path bounds using its measured size and then handed to barcodeItemPositionHandler, which
     * can override that placement; both steps are posted on the label view.
     */
    private fun updatePath(element: BarcodeElement) {
        val path = element.path
        val values = element.points
        // rewind clears the path but keeps its allocated storage, which suits a path that is
        // rebuilt on every tick.
        path.rewind()
        path.moveTo(values[0], values[1])
        val points = mutableListOf<PointF>()
        for (i in 2 until values.count() step 2) {
            points.add(PointF(values[i], values[i + 1]))
            path.lineTo(values[i], values[i + 1])
        }
        // The first vertex is inserted after the loop, at the front, so the list follows path
        // order.
        points.add(0, PointF(values[0], values[1]))
        path.close()
        val bounds = RectF()
        path.computeBounds(bounds, true)

        element.view?.also { view ->
            view.post {
                view.x = bounds.centerX() - (view.measuredWidth / 2)
                view.y = bounds.centerY() - (view.measuredHeight / 2)
                barcodeItemPositionHandler?.adjustPosition(view, points, bounds)
            }
        }
    }


    /**
     * Items that match an existing element by format and text keep that element, so its paints,
     * springs and current points carry over and its outline animates from its old place. Every
     * other item gets a new element with the default styles. Each polygon is recomputed from the
     * item's newest quad, and a null list removes all elements.
     */
    private fun updatePolygon(orientation: Int, barcodeItems: List<BarcodeItem>?) {
        val newElements = mutableListOf<BarcodeElement>()

        barcodeItems?.forEach { item ->
            (barcodeElements
                    .firstOrNull { compareBarcodeItems(it.barcodeItem, item) }
                    ?: BarcodeElement(item, defaultPolygonStyle, defaultTextViewStyle))
                    .apply {
                        polygon = mapBarcodePolygonToPointsArray(item)
                    }
                    .let(newElements::add)
        }

        // contains uses equals, which BarcodeElement does not override, so only elements that were
        // not reused as the same instance are dropped.
        val elementsToRemove = barcodeElements.filter { !newElements.contains(it) }

        // Dropped elements lose their label view and have their springs cancelled.
        cancelJob =
                findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                    elementsToRemove.forEach {
                        it.view = null
                        it.animators.forEach { it.cancel() }
                    }
                }

        LoggerProvider.logger.d(TAG, "removeAllViews")
        // Every label is detached here and the current elements re-add theirs below, so the
        // children follow newElements.
        removeViewsInLayout(0, childCount)

        // Two coroutines run per element on the view tree's lifecycle scope, one for the label and
        // one for the polygon; without a lifecycle owner, neither runs for this update.
        newElements.forEachIndexed { index, element ->

            appearanceJob =
                    findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        element.textStyle =
                                barcodeAppearanceDelegate.getTextViewStyle(
                                        defaultTextViewStyle,
                                        element.barcodeItem
                                )
                        // Element i takes viewsPool[i] when it exists. A new view is created only
                        // when the pool is shorter than the element list, and a null view from the
                        // factory is not pooled.
                        var textView = viewsPool.getOrNull(index)
                        if (textView == null) {
                            textView = createClickableView()
                            if (textView != null) {
                                viewsPool.add(textView)
                            }
                        }
                        if (textView != null) {
                            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                            addView(textView, params)
                            element.view = textView
                        }
                        barcodeItemViewBinder?.also { binder ->
                            if (element.view != null) {
                                // Highlight is refreshed only for elements that have a label view;
                                // without one, the previous flag stays.
                                element.shouldHighlight =
                                        barcodeHighlightDelegate?.shouldHighlight(element.barcodeItem)
                                            ?: false
                                binder.bindViewLocal(element)
                            }
                        }
                    }

            // When the style draws the polygon, all four paints are rebuilt from the delegate's
            // style. When it does not, the paints are left unchanged and onDraw skips the element.
            styleJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {

                element.polygonStyle =
                        barcodeAppearanceDelegate.getPolygonStyle(
                                defaultPolygonStyle,
                                element.barcodeItem
                        )

                if (element.polygonStyle.drawPolygon) {
                    strokePaint(element.strokePaint, element.polygonStyle)
                    strokeHighLightedPaint(element.strokeHighlightedPaint, element.polygonStyle)
                    fillPaint(element.fillPaint, element.polygonStyle)
                    highlightedFillPaint(element.fillHighlightedPaint, element.polygonStyle)

                    // The normal stroke's shadow follows useFill, and the highlighted stroke's
                    // shadow follows useFillHighlighted.
                    updateShadows(element.polygonStyle.shouldDrawShadows, element.strokePaint,
                        element.polygonStyle.useFill)
                    updateShadows(element.polygonStyle.shouldDrawShadows, element.strokeHighlightedPaint,
                        element.polygonStyle.useFillHighlighted)
                }

                // Springs are created once per element, one for each of the eight coordinates.
                // Each starts with the current animationPoints value as its final position, with
                // stiffness 300 and damping ratio 0.9, which is below 1.
                if (element.animators.isEmpty()) {
                    element.animators =
                            element.animationPoints.asSequence().mapIndexed { index, value ->
                                SpringAnimation(element, PointCoordinateProperty(index), value).apply {
                                    spring.apply {
                                        stiffness = 300F
                                        dampingRatio = 0.9F
                                    }
                                }
                            }.toList()
                }

                animateToPolygon(element)
            }
        }

        // shouldDrawPolygon keeps a new element out of onDraw until animateToPolygon has run for
        // it.
        barcodeElements = newElements
    }

    /**
     * A shadow is set only for an unfilled polygon when shadows are requested and the API level is
     * at least 26. Every other case clears the shadow, so a paint reused from an earlier style
     * loses it.
     */
    private fun updateShadows(shouldDrawShadows: Boolean, paint: Paint, useFill: Boolean) {
        if (!useFill) {
            if (shouldDrawShadows && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Draws shadow only when the rectangle is hollow
                paint.setShadowLayer(35f, 0f, 0f, Color.BLACK)
            } else
                paint.clearShadowLayer()
        } else
            paint.clearShadowLayer()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Endless animator that refreshes the polygon paths on every animation frame
        val animator = ValueAnimator.ofInt(display.refreshRate.toInt())
        // The animated int is never read; the animator only provides a per-frame tick and restarts
        // every 1000 ms without end.
        animator.duration = 1000
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener {
            // Paths are rebuilt and redrawn only while the view is visible.
            if (visibility == View.VISIBLE) {
                barcodeElements.forEach(this@BarcodePolygonsView::updatePath)
                invalidate()
            }
        }
        frameAnimator = animator
        frameAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LoggerProvider.logger.d(TAG, " onDetachedFromWindow")
        // Cancels the ticker and the job currently stored in each job field.
        frameAnimator?.cancel()
        cancelJob?.cancel()
        appearanceJob?.cancel()
        styleJob?.cancel()
    }

    /**
     * An element is drawn only when its style enables polygons and animateToPolygon has run for
     * it. Highlighted elements use the highlighted fill (when enabled) and highlighted stroke,
     * others the normal pair; the fill is drawn first so the stroke lies on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        barcodeElements.forEach { barcodeElement ->
            val path = barcodeElement.path
            if (barcodeElement.polygonStyle.drawPolygon && barcodeElement.shouldDrawPolygon) {
                if (barcodeElement.shouldHighlight) {
                    if (barcodeElement.polygonStyle.useFillHighlighted) {
                        canvas.drawPath(path, barcodeElement.fillHighlightedPaint)
                    }
                    canvas.drawPath(path, barcodeElement.strokeHighlightedPaint)
                } else {
                    if (barcodeElement.polygonStyle.useFill) {
                        canvas.drawPath(path, barcodeElement.fillPaint)
                    }
                    canvas.drawPath(path, barcodeElement.strokePaint)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The helper receives the view's full size as its layout.
        polygonHelper.setLayout(0, 0, w, h)
    }

    /**
     * A press inside the bounding box of any element's path, checked in list order, reports that
     * element's item and consumes the event. A press anywhere else returns false, and all other
     * actions go to FrameLayout's handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            val x = event.x
            val y = event.y

            barcodeElements
                    .firstOrNull { barcodeElement ->
                        val rect = RectF()
                        barcodeElement.path.computeBounds(rect, true)
                        rect.contains(x, y)
                    }
                    ?.also {
                        polygonValueClickListener?.onClick(it.barcodeItem)
                        return true
                    }
            return false
        } else {
            return super.onTouchEvent(event)
        }
    }

    /** Resets this View to its initial polygon-free/clean state. */
    fun resetPolygonState() {
        // Clears the elements, the retention map and all child views; pooled views, springs and
        // launched jobs are not touched.
        barcodeElements = emptyList()
        mapBarcodeValues = mutableMapOf()
        removeAllViews()
    }

    /**
     * Per-barcode state shared by the update, animation and drawing code; the same instance
     * survives updates for as long as its item keeps matching.
     */
    class BarcodeElement(
            val barcodeItem: BarcodeItem,
            var polygonStyle: BarcodePolygonStyle,
            var textStyle: BarcodeTextViewStyle,
    ) {
        var view: View? = null
        var shouldHighlight: Boolean = false
        var shouldDrawPolygon: Boolean = false
        var polygon = listOf<PointF>()
        var path: Path = Path()
        /**
         * Four x,y corners, starting as the unit square; the springs write these values and
         * updatePath reads them.
         */
        var points: FloatArray = floatArrayOf(0F, 0F, 1F, 0F, 1F, 1F, 0F, 1F)
        /**
         * Spring targets, which animateToPolygon fills from the polygon.
         */
        var animationPoints: FloatArray = floatArrayOf(0F, 0F, 1F, 0F, 1F, 1F, 0F, 1F)
        val fillPaint = Paint()
        val strokeHighlightedPaint = Paint()
        val fillHighlightedPaint = Paint()
        val strokePaint = Paint()
        var animators: List<SpringAnimation> = listOf()

        /**
         * Combines the text with extension and the format name, while equals stays reference
         * equality.
         */
        override fun hashCode(): Int {
            return "${barcodeItem.getTextWithExtension()}_${barcodeItem.format.name}".hashCode()
        }

        override fun toString(): String =
                "${barcodeItem.getTextWithExtension()}_${barcodeItem.format.name}"
    }

    /**
     * Polygon-related settings provider that allows changing of stroke and fill colors,
     * stroke width, corner radius and shadows.
     *
     * @property drawPolygon whether the polygon is drawn at all
     * @property useFill whether the polygon is filled with [fillColor]
     * @property useFillHighlighted whether a highlighted polygon is filled with [fillHighlightedColor]
     * @property cornerRadius radius of the rounded polygon corners
     * @property strokeWidth thickness of the polygon stroke
     * @property strokeColor ARGB stroke color
     * @property strokeHighlightedColor ARGB stroke color used when the barcode is highlighted
     * @property fillColor ARGB fill color of the barcode
     * @property fillHighlightedColor ARGB fill color used when the barcode is highlighted
     * @property shouldDrawShadows whether the stroke of an unfilled polygon casts a shadow
     */
    data class BarcodePolygonStyle(
            var drawPolygon: Boolean,
            val useFill: Boolean,
            val useFillHighlighted: Boolean,
            val cornerRadius: Float,
            val strokeWidth: Float,
            val strokeColor: Int,
            val strokeHighlightedColor: Int,
            val fillColor: Int,
            val fillHighlightedColor: Int,
            val shouldDrawShadows: Boolean
    )

    /**
     * Text view-related settings provider that allows changing of the text and container colors,
     * the text content and its visibility.
     *
     * @see BarcodeOverlayTextFormat
     * Text to render for the barcode or
     * [BarcodeOverlayTextFormat.NONE] to hide
     */
    data class BarcodeTextViewStyle(
            val textColor: Int,
            val textHighlightedColor: Int,
            val textContainerColor: Int,
            val textContainerHighlightedColor: Int,
            val textFormat: BarcodeOverlayTextFormat
    )

    /**
     * Used to get [BarcodePolygonStyle] and [BarcodeTextViewStyle] for each detected barcode item
     * separately
     *
     * @see BarcodeAppearanceDelegate.getTextViewStyle
     * to set the detected barcode item-specific text [View] style
     * @see BarcodeAppearanceDelegate.getPolygonStyle
     * to set the detected barcode item-specific polygon (outline and fill) style
     */
    interface BarcodeAppearanceDelegate {
        /**
         * Called for every element on each update; the returned style replaces the element's
         * previous one.
         */
        fun getPolygonStyle(
                defaultStyle: BarcodePolygonStyle,
                barcodeItem: BarcodeItem
        ): BarcodePolygonStyle
        fun getTextViewStyle(
                defaultStyle: BarcodeTextViewStyle,
                barcodeItem: BarcodeItem
        ): BarcodeTextViewStyle
    }

    /**
     * Called only when the pool has fewer views than there are elements; the views it returns are
     * reused across updates.
     */
    interface BarcodeItemViewFactory {
        fun createView(): View
    }

    interface BarcodeItemViewBinder {
        fun bindView(view: View, barcodeElement: BarcodeItem, shouldHighlight: Boolean)
        /**
         * Calls bindView with the element's label, item and highlight flag, and does nothing when
         * the element has no view.
         */
        fun bindViewLocal(barcodeElement: BarcodeElement) {
            barcodeElement.view?.also {
                bindView(
                        it,
                        barcodeElement = barcodeElement.barcodeItem,
                        barcodeElement.shouldHighlight,
                )
            }
        }
    }

    /**
     * Used to adjust the position of the barcode item model view during redrawing
     *
     * @see BarcodeItemViewPositionHandler.adjustPosition
     */
    interface BarcodeItemViewPositionHandler {
        /**
         * Provides an access of the barcode model view.
         * @param [view] barcode item model view.
         * @param [path] the vertices coordinates of a detected barcode item (an overlay polygon).
         * @param [bounds] the coordinates of an overlay polygon bounds.
         */
        fun adjustPosition(view: View, path: List<PointF>, bounds: RectF)
    }

    /**
     * Lets a SpringAnimation read and write one entry of an element's points, so the eight
     * coordinates animate independently.
     */
    class PointCoordinateProperty(val coordinateIndex: Int) :
            FloatPropertyCompat<BarcodeElement>("coordinate$coordinateIndex") {
        override fun getValue(barcodeElement: BarcodeElement): Float {
            return barcodeElement.points[coordinateIndex]
        }

        override fun setValue(barcodeElement: BarcodeElement, value: Float) {
            barcodeElement.points[coordinateIndex] = value
        }
    }

    companion object {
        const val TAG = "BarcodePolygonsView"
        // Default time to retain barcode items is 0.7s
        const val RETAIN_BARCODE_TIMEOUT_MS = 700L
        /**
         * Factor by which fillPaint and highlightedFillPaint scale the fill alpha.
         */
        private const val defaultFillPaintAlpha = 0.2
    }

    /**
     * Receives the tapped item from either the polygon area or the label view.
     */
    fun interface PolygonValueClickListener {
        fun onClick(barcodeItem: BarcodeItem)
    }
}
