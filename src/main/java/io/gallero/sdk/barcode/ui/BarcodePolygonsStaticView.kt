/*
 * Draws outline polygons over barcodes found in a camera preview and can place a view on each
 * barcode. The frameHandler records each preview frame's size, orientation and finder rectangle,
 * and barcodesResultHandler then turns each barcode's quad into normalized points using those
 * values. It hands the points to the helper sized in onSizeChanged and posts updatePolygon to the
 * UI thread. updatePolygon resolves each element's style, paints, path, pooled view and
 * acceptance, and onDraw paints each path with either the accepted or the declined paints. Results
 * are ignored until a frame has supplied a non-zero size.
 */
package io.gallero.sdk.barcode.ui

import android.content.Context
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
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import io.gallero.sdk.barcode.BarcodeCounterFrameHandler
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode.R
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameHandlerBase.PreviewFrame
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.ui.PolygonOverlay
import io.gallero.sdk.util.view.PolygonViewHelper

class BarcodePolygonsStaticView : FrameLayout, PolygonOverlay {

    private var frameWidth = 0
    private var frameHeight = 0
    private var orientation = 0
    /**
     * Used when the view is built without attributes; otherwise loadAttributes replaces it.
     * Arguments follow BarcodePolygonStyle's order, so the accepted stroke and fill are white, the
     * declined stroke and fill are black, and shadows are on. updateShadows only applies shadows
     * to paints whose fill is off.
     */
    private var defaultPolygonStyle = BarcodePolygonStyle(
        true, true,
        true,
        0f, //rounded corners
        2f, //stroke width
        Color.WHITE,
        Color.BLACK,
        Color.WHITE,
        Color.BLACK, //highlighted fill color
        true
    )
    /**
     * Replaced as a whole on each detected result; each element holds the path and paints that
     * onDraw reads.
     */
    private var barcodeElements: List<BarcodeElement> = listOf()
    /**
     * Views from the factory are kept across results. updatePolygon detaches all of them and
     * reattaches the first N, so pooled view i always goes to element i.
     */
    private val viewsPool = mutableListOf<View>()
    private val polygonHelper = PolygonViewHelper()
    /**
     * Its left and top are added to each quad point; when a frame has no finder rectangle, the
     * empty Rect adds zero.
     */
    private var finderRect = Rect()

    interface BarcodeAcceptanceDelegate {
        // The answer is stored in BarcodeElement.accepted and picks the accepted or declined
        // paints in onDraw. Without a delegate, every barcode is treated as declined.
        fun shouldAccept(barcodeItem: BarcodeItem): Boolean
    }

    // optional
    private var barcodeAcceptanceDelegate: BarcodeAcceptanceDelegate? = null

    /**
     * Provides the polygon style for a barcode, starting from the default style.
     */
    interface BarcodeAppearanceDelegate {
        /**
         * The returned style replaces the element's style entirely, so returning drawPolygon false
         * hides that barcode's outline while its item view is still placed.
         */
        fun getPolygonStyle(defaultStyle: BarcodePolygonStyle, barcodeItem: BarcodeItem): BarcodePolygonStyle
    }

    // optional
    private var barcodeAppearanceDelegate: BarcodeAppearanceDelegate? = null

    /**
     * The factory for providing views for the polygon available barcodes
     */
    interface BarcodeItemViewFactory {
        fun createView(): View?
    }

    // optional
    private var barcodeItemViewFactory: BarcodeItemViewFactory? = object : BarcodeItemViewFactory {
        // With this default, no item views are ever created, so only polygons are drawn.
        override fun createView(): View? = null
    }

    fun getBarcodeItemViewFactory(): BarcodeItemViewFactory? = barcodeItemViewFactory

    fun setBarcodeItemViewFactory(barcodeItemViewFactory: BarcodeItemViewFactory?){
        this.barcodeItemViewFactory = barcodeItemViewFactory
    }

    fun getBarcodeAcceptanceDelegate(): BarcodeAcceptanceDelegate? = barcodeAcceptanceDelegate

    fun setBarcodeAcceptanceDelegate(barcodeAcceptanceDelegate: BarcodeAcceptanceDelegate?){
        this.barcodeAcceptanceDelegate = barcodeAcceptanceDelegate
    }

    fun getBarcodeAppearanceDelegate(): BarcodeAppearanceDelegate? = barcodeAppearanceDelegate

    fun setBarcodeAppearanceDelegate(barcodeAppearanceDelegate: BarcodeAppearanceDelegate?){
        this.barcodeAppearanceDelegate = barcodeAppearanceDelegate
    }

    /**
     * View binder for available barcodes.
     * Use this interface to decide how the view should be modified based on the acceptance status
     * and the data in the barcode item.
     */
    interface BarcodeItemViewBinder {
        fun bindView(view: View, barcodeItem: BarcodeItem, accepted: Boolean)
    }

    // optional
    private var barcodeItemViewBinder: BarcodeItemViewBinder? = object :
        BarcodeItemViewBinder {
        // This no-op is still non-null, so updatePolygon keeps evaluating acceptance; setting the
        // binder to null leaves every element declined.
        override fun bindView(view: View, barcodeItem: BarcodeItem, accepted: Boolean) {}
    }

    fun getBarcodeItemViewBinder(): BarcodeItemViewBinder? = barcodeItemViewBinder

    fun setBarcodeItemViewBinder(barcodeItemViewBinder: BarcodeItemViewBinder?){
        this.barcodeItemViewBinder = barcodeItemViewBinder
    }

    /**
     * Decides what the initial position of the created view ([BarcodeItemViewFactory]) is,
     * updates its position based on the corner points of the polygon.
     */
    interface BarcodeItemViewPositionHandler {
        fun adjustPosition(view: View, position: List<PointF>, bounds: RectF)
    }

    // optional
    private var barcodeItemViewPositionHandler: BarcodeItemViewPositionHandler? = object :
        BarcodeItemViewPositionHandler {
        override fun adjustPosition(
            view: View,
            path: List<PointF>,
            bounds: RectF
        ) {
            // Integer halving of the measured size: bounds centred at (200, 300) with a 100x40
            // view give x = 150 and y = 280.
            view.x = (bounds.centerX() - (view.measuredWidth / 2)).toFloat()
            view.y = (bounds.centerY() - (view.measuredHeight / 2)).toFloat()
        }

    }

    fun getBarcodeItemViewPositionHandler(): BarcodeItemViewPositionHandler? = barcodeItemViewPositionHandler

    fun setBarcodeItemViewPositionHandler(barcodeItemViewPositionHandler: BarcodeItemViewPositionHandler?){
        this.barcodeItemViewPositionHandler = barcodeItemViewPositionHandler
    }

    private fun createView(): View? {
        return barcodeItemViewFactory?.createView()
    }

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    /**
     * Only this constructor reads XML attributes into the default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarcodePolygonsStaticView)
        try {
            val validColor = typedArray.getColor(R.styleable.BarcodePolygonsStaticView_polygonFillColor, 0)
            // A fill colour of 0, which is also the value when the attribute is absent, turns the
            // fill off, so a fully transparent colour cannot be used as a fill.
            val canUseFill = validColor != 0
            val strokeColor = typedArray.getColor(
                R.styleable.BarcodePolygonsStaticView_polygonStrokeColor, Color.WHITE
            )
            val cornerRadius = typedArray.getDimension(
                R.styleable.BarcodePolygonsStaticView_polygonRoundedCornersRadius,
                resources.getDimension(R.dimen.polygon_stroke_radius)
            )
            val fillDeclinedColor = typedArray.getColor(
                R.styleable.BarcodePolygonsStaticView_polygonFillDeclinedColor, 0
            )
            // The same rule as the accepted fill: 0 disables the declined fill.
            val canUseFillDeclined = fillDeclinedColor != 0
            // Without the attribute, the declined stroke is green here, unlike the black stroke of
            // the attribute-less default style.
            val strokeDeclinedColor = typedArray.getColor(
                R.styleable.BarcodePolygonsStaticView_polygonStrokeDeclinedColor, Color.GREEN
            )
            val strokeWidth = typedArray.getDimension(
                R.styleable.BarcodePolygonsStaticView_polygonStrokeWidth,
                resources.getDimension(R.dimen.polygon_stroke_width)
            )
            val drawShadows = typedArray.getBoolean(
                R.styleable.BarcodePolygonsStaticView_drawShadow, false)
            defaultPolygonStyle = BarcodePolygonStyle(
                true, canUseFill, canUseFillDeclined, cornerRadius,
                strokeWidth, strokeColor, strokeDeclinedColor, validColor, fillDeclinedColor, drawShadows
            )
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Per-barcode state: the path, paints and view are reused from the update in updatePolygon
     * through to the draw in onDraw.
     */
    class BarcodeElement(
        val barcodeItem: BarcodeItem,
        var style: BarcodePolygonStyle
    ) {
        var view: View? = null
        var points: List<PointF> = listOf()
        var path = Path()
        /**
         * These are x,y pairs, read two at a time by updatePath, so the length must stay even. The
         * unit square is replaced once the helper has processed the barcode's points.
         */
        var coordinates = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        /**
         * Written only in updatePolygon while a binder is set; it chooses the paint set in onDraw.
         */
        var accepted = false
        val fillPaint: Paint = Paint()
        val highlightedStrokePaint: Paint = Paint()
        val highlightedFillPaint: Paint = Paint()
        val strokePaint: Paint = Paint()
    }

    data class BarcodePolygonStyle(
        var drawPolygon: Boolean,
        val useFill: Boolean,
        val useFillDeclined: Boolean,
        val cornerRadius: Float,
        val strokeWidth: Float,
        val strokeColor: Int,
        val strokeDeclinedColor: Int,
        val fillColor: Int,
        val fillDeclinedColor: Int,
        val shouldDrawShadows: Boolean
    )

    private fun initView(context: Context, attrs: AttributeSet?) {
        /**
         * A FrameLayout skips onDraw by default; without this call, no polygon would be painted.
         */
        setWillNotDraw(false)
        attrs?.let {
            loadAttributes(context, attrs)
        }
    }

    private fun fillPaint(paint: Paint, style: BarcodePolygonStyle) {
        val alpha = style.fillColor shr 24 and 0xFF
        // The colour's own alpha is scaled by defaultFillPaintAlpha, so fills are always
        // translucent: 0xFF (255) becomes 51 and 128 becomes 25 after truncation.
        val computedAlpha = (defaultFillPaintAlpha * alpha).toInt()
        val red = style.fillColor shr 16 and 0xFF
        val green = style.fillColor shr 8 and 0xFF
        val blue = style.fillColor and 0xFF
        paint.color = Color.argb(computedAlpha, red, green, blue)
        paint.pathEffect = CornerPathEffect(style.cornerRadius)
        paint.style = Paint.Style.FILL
    }

    private fun strokePaint(paint: Paint, style: BarcodePolygonStyle) {
        paint.color = style.strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = style.strokeWidth
        paint.isAntiAlias = true
        paint.pathEffect = CornerPathEffect(style.cornerRadius)
        paint.strokeCap = Paint.Cap.SQUARE
    }

    /**
     * Despite its name, this uses the declined stroke colour; onDraw applies it to barcodes that
     * were not accepted.
     */
    private fun strokeHighLightedPaint(paint: Paint, style: BarcodePolygonStyle) {
        paint.color = style.strokeDeclinedColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = style.strokeWidth
        paint.isAntiAlias = true
        paint.pathEffect = CornerPathEffect(style.cornerRadius)
        paint.strokeCap = Paint.Cap.SQUARE
    }

    /**
     * Uses the same 0.2 alpha scaling as fillPaint, applied to the declined fill colour.
     */
    private fun highlightedFillPaint(paint: Paint, style: BarcodePolygonStyle) {
        val alpha = style.fillDeclinedColor shr 24 and 0xFF
        val computedAlpha = (defaultFillPaintAlpha * alpha).toInt()
        val red = style.fillDeclinedColor shr 16 and 0xFF
        val green = style.fillDeclinedColor shr 8 and 0xFF
        val blue = style.fillDeclinedColor and 0xFF
        paint.color = Color.argb(computedAlpha, red, green, blue)
        paint.pathEffect = CornerPathEffect(style.cornerRadius)
        paint.style = Paint.Style.FILL
    }

    private fun updatePath(element: BarcodeElement) {
        val path = element.path
        val coordinates = element.coordinates
        val points = mutableListOf<PointF>()
        // Clears the previous polygon before the path is rebuilt from the current coordinates.
        path.rewind()
        path.moveTo(coordinates[0], coordinates[1])
        for (i in 2 until coordinates.size step 2) {
            points.add(PointF(coordinates[i], coordinates[i+1]))
            path.lineTo(coordinates[i], coordinates[i+1])
        }
        // The loop starts at the second pair, so the first point is inserted at the front to keep
        // points in path order.
        points.add(0, PointF(coordinates[0], coordinates[1]))
        path.close()
        val bounds = RectF()
        path.computeBounds(bounds, true)
        element.view?.let { view ->
            view.post {
                // Posted so the view is positioned later than in this call. Until it is measured,
                // its measured width and height are 0, and its corner rather than its centre would
                // sit at the polygon centre.
                view.x = (bounds.centerX() - (view.measuredWidth / 2)).toFloat()
                view.y = (bounds.centerY() - (view.measuredHeight / 2)).toFloat()
                // Runs after the default centring, so a custom handler can override it; the
                // default handler repeats the same centring.
                barcodeItemViewPositionHandler?.adjustPosition(view, points, bounds)
            }
        }
    }

    /**
     * Must run on the UI thread because it adds and removes child views; barcodesResultHandler
     * posts it for that reason.
     */
    private fun updatePolygon() {
        // All pooled views are detached first, so only views for the current elements remain
        // attached.
        viewsPool.forEach { view ->
            if(view != null && indexOfChild(view) != -1){
                removeView(view)
            }
        }
        // Grows the pool when there are more elements than views. A factory that returns null adds
        // nothing, and getOrNull then leaves those elements without a view.
        if (viewsPool.size < barcodeElements.size) {
            val toBeCreated = barcodeElements.size - viewsPool.size
            for (i in 0..toBeCreated) {
                createView()?.run {
                    viewsPool.add(this)
                }
            }
        }

        barcodeElements.forEachIndexed { i, polygonGroup ->
            val viewFromPool = viewsPool.getOrNull(i)
            viewFromPool?.let {
                val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                addView(viewFromPool, lp)
                polygonGroup.view = viewFromPool
            }
        }

        // The style comes from the appearance delegate if one is set, otherwise from the default;
        // paints are rebuilt on every update.
        barcodeElements.forEachIndexed { i, polygonGroup ->
            val polygonStyle = if (barcodeAppearanceDelegate != null) {
                barcodeAppearanceDelegate?.getPolygonStyle(defaultPolygonStyle, polygonGroup.barcodeItem) ?: defaultPolygonStyle
            } else defaultPolygonStyle
            polygonGroup.style = polygonStyle
            if (polygonStyle.drawPolygon) {
                strokePaint(polygonGroup.strokePaint, polygonGroup.style)
                strokeHighLightedPaint(polygonGroup.highlightedStrokePaint, polygonGroup.style)
                fillPaint(polygonGroup.fillPaint, polygonGroup.style)
                highlightedFillPaint(polygonGroup.highlightedFillPaint, polygonGroup.style)
                // Shadows are decided separately for the accepted and declined strokes, each
                // against its own fill flag.
                updateShadows(polygonStyle.shouldDrawShadows, polygonGroup.strokePaint, polygonStyle.useFill)
                updateShadows(polygonStyle.shouldDrawShadows, polygonGroup.highlightedStrokePaint, polygonStyle.useFillDeclined)
            }
            // The path is updated even when drawPolygon is false, so item views are still
            // positioned.
            updatePath(polygonGroup)

            barcodeItemViewBinder?.let { binder ->
                val accepted = barcodeAcceptanceDelegate?.shouldAccept(polygonGroup.barcodeItem) ?: false
                polygonGroup.accepted = accepted
                polygonGroup.view?.run {
                    binder.bindView(this, polygonGroup.barcodeItem, accepted)
                }
            }
        }

        // postInvalidate is used so a redraw is scheduled only while the view is visible.
        if (visibility == View.VISIBLE) postInvalidate()
    }

    private fun updateShadows(shouldDrawShadows: Boolean, paint: Paint, useFill: Boolean) {
        val isApiCompatible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        // A shadow is added only when the fill is off, shadows are enabled and the API level is 26
        // or higher. Otherwise it is cleared, so a style change also removes an earlier shadow.
        if (!useFill && shouldDrawShadows && isApiCompatible) {
            paint.setShadowLayer(35.0f, 0.0f, 0.0f, -0x1000000)
        } else {
            paint.clearShadowLayer()
        }
    }

    /**
     * Removes the item views from the layout but keeps them in the pool for reuse by the next
     * updatePolygon.
     */
    fun clearBarcodes() {
        barcodeElements = listOf()
        viewsPool.forEach { view ->
            if(view != null && indexOfChild(view) != -1){
                removeView(view)
            }
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        barcodeElements.forEach { barcodeElement ->
            val path = barcodeElement.path
            // Elements whose style has drawPolygon false get no outline; their paints may not have
            // been configured.
            if (!barcodeElement.style.drawPolygon) {
                return@forEach
            }
            // The fill is drawn before the stroke so the outline stays on top.
            if (!barcodeElement.accepted) {
                if (barcodeElement.style.useFillDeclined)
                    canvas.drawPath(path, barcodeElement.highlightedFillPaint)
                canvas.drawPath(path, barcodeElement.highlightedStrokePaint)
            } else {
                if (barcodeElement.style.useFill)
                    canvas.drawPath(path, barcodeElement.fillPaint)
                canvas.drawPath(path, barcodeElement.strokePaint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The helper gets the view's current size at origin (0, 0); it is the same helper that
        // processes barcode points in barcodesResultHandler.
        polygonHelper.setLayout(0, 0, w, h)
    }

    val barcodesResultHandler = BarcodeCounterFrameHandler.ResultHandler { result ->
        if (frameWidth != 0 && frameHeight != 0 && result is FrameResult.DetectedResult<BarcodeScannerResult>) {
            // A null value or barcode list leaves barcodeElements empty, which clears the polygons
            // on the next update.
            val barcodeResultList = result.value?.barcodes
            barcodeElements = barcodeResultList?.map { barcodeItem ->
                val polygonGroup = BarcodeElement(barcodeItem, defaultPolygonStyle)
                polygonGroup.points = barcodeItem.quad.mapIndexed { _, point ->
                    val frame =  RectF(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat())
                    val rect = RectF()
                    val m = Matrix()
                    // The frame rectangle is rotated about the origin and its bounding box taken.
                    // For a 1920x1080 frame at orientation 90, rect is 1080 wide and 1920 tall, so
                    // a point at x = 540 with a finder left of 0 becomes 0.5.
                    m.setRotate(orientation.toFloat(), 0f, 0f)
                    m.mapRect(rect, frame)
                    PointF((point.x + finderRect.left) / rect.width(), (point.y + finderRect.top) / rect.height())
                }
                // Passes the element's coordinates array to the helper; updatePath later reads
                // that array as x,y pairs.
                polygonHelper.polygonToPoints(polygonGroup.points, polygonGroup.coordinates)
                polygonGroup
            } ?: emptyList()
            // Moves the view work to the UI thread.
            post{ updatePolygon() }
        }
        false
    }

    val frameHandler = object : FrameHandlerBase() {
        // Stores the size, orientation and finder rectangle of each frame so that
        // barcodesResultHandler can normalize later results; results are ignored until a non-zero
        // size is stored here.
        override fun handleFrame(previewFrame: PreviewFrame): Boolean {
            frameWidth = previewFrame.width
            frameHeight = previewFrame.height
            orientation = previewFrame.frameOrientation
            finderRect = previewFrame.finderRect ?: Rect()
            return false
        }
    }

    companion object {
        /**
         * Multiplier applied to fill alpha in fillPaint and highlightedFillPaint.
         */
        private const val defaultFillPaintAlpha = 0.2
    }
}
