package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.common.AspectRatio

/**
 * The finder over the camera preview: a rectangle of the first of the set aspect ratios, as wide as
 * the view allows (less [setPadding] and [setInnerPadding]) and [setMarginTop] below the top. The
 * finder view ([setFinderView]) is laid out on that rectangle; outside it the view is filled with
 * the fill colour, and its edge is stroked with the stroke colour.
 */
open class FinderOverlayView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var finderView: View? = null
    private var aspectRatios: List<AspectRatio> = listOf(AspectRatio(1.0, 1.0))
    private var outerPadding: Insets = Insets.NONE
    private var innerPadding: Insets = Insets.NONE
    private var marginTop = 0
    private var marginBottom = 0
    private var cornerRadius = 0f
    private var previewWidth = 0
    private var previewHeight = 0

    private val finderRect = RectF()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.TRANSPARENT }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.TRANSPARENT }
    private val path = Path()

    init {
        setWillNotDraw(false)
    }

    /** The view laid out on the finder rectangle. */
    fun setFinderView(view: View) {
        finderView?.let { removeView(it) }
        finderView = view
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** The size of the camera preview the finder is shown over, when the view has none of its own. */
    fun applyPreviewSize(width: Int, height: Int, mode: CameraPreviewMode) {
        previewWidth = width
        previewHeight = height
        requestLayout()
    }

    fun setFillColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    fun setStrokeWidth(width: Int) {
        strokePaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setCornerRadius(radius: Int) {
        cornerRadius = radius.toFloat()
        invalidate()
    }

    fun setAspectRatio(ratios: List<AspectRatio>) {
        if (ratios.isNotEmpty()) aspectRatios = ratios
        requestLayout()
    }

    fun setPadding(insets: Insets) {
        outerPadding = insets
        requestLayout()
    }

    fun setInnerPadding(insets: Insets) {
        innerPadding = insets
        requestLayout()
    }

    fun setMarginTop(margin: Int) {
        marginTop = margin
        requestLayout()
    }

    fun setMarginBottom(margin: Int) {
        marginBottom = margin
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = (right - left).takeIf { it > 0 } ?: previewWidth
        val height = (bottom - top).takeIf { it > 0 } ?: previewHeight
        calculateFinderRect(width, height)
        finderView?.let { view ->
            val w = finderRect.width().toInt()
            val h = finderRect.height().toInt()
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            view.layout(finderRect.left.toInt(), finderRect.top.toInt(), finderRect.left.toInt() + w, finderRect.top.toInt() + h)
        }
    }

    private fun calculateFinderRect(width: Int, height: Int) {
        val ratio = aspectRatios.first()
        val areaLeft = outerPadding.left + innerPadding.left
        val areaRight = width - outerPadding.right - innerPadding.right
        val areaTop = outerPadding.top + marginTop + innerPadding.top
        val areaBottom = height - outerPadding.bottom - marginBottom - innerPadding.bottom
        val availableWidth = (areaRight - areaLeft).coerceAtLeast(0).toFloat()
        val availableHeight = (areaBottom - areaTop).coerceAtLeast(0).toFloat()
        var finderWidth = availableWidth
        var finderHeight = if (ratio.width > 0) (finderWidth * ratio.height / ratio.width).toFloat() else availableHeight
        if (finderHeight > availableHeight && finderHeight > 0f) {
            finderWidth *= availableHeight / finderHeight
            finderHeight = availableHeight
        }
        val left = areaLeft + (availableWidth - finderWidth) / 2f
        finderRect.set(left, areaTop.toFloat(), left + finderWidth, areaTop + finderHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (finderRect.isEmpty) return
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addRoundRect(finderRect, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.drawPath(path, fillPaint)
        if (strokePaint.strokeWidth > 0f) {
            canvas.drawRoundRect(finderRect, cornerRadius, cornerRadius, strokePaint)
        }
    }
}
