/*
 * Shows a circular lens that enlarges a point of a copied image, with an overlay image drawn on
 * top. applyTo copies the drawable of an EditPolygonImageView into the inner Magnifier and
 * registers this view with it. After that, setZoomPoint with a position given as fractions of the
 * image drives each redraw. Magnifier builds a shader from the copy and computes a fit-centre
 * scale and offsets from the view's content size. While drawing, it places the lens in a fixed
 * corner and can move it across when the touched point lies in the lens's quadrant. The overlay
 * bitmap is loaded on attach and recycled on detach.
 */
package io.gallero.sdk.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat

import io.gallero.sdk.util.bitmap.BitmapUtils

import kotlin.math.max

class MagnifierView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Fractions of the image's width and height, not pixels. Magnifier.draw multiplies them by the
     * bitmap size.
     */
    private var zoomPoint: PointF? = null
    private var magnifierBitmap: Bitmap? = null
    private val magnifier = Magnifier()
    private var magnifierImageResId: Int = 0
    private var magnifierRadius: Float = 0.0f
    private var magnifierMargin: Float = 0.0f
    private var enableBounding: Boolean = false

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.MagnifierView, 0, 0).run {
            try {
                magnifierImageResId = getResourceId(R.styleable.MagnifierView_magnifierImageSrc, R.drawable.ui_crop_magnifier)
                magnifierRadius = getDimension(R.styleable.MagnifierView_magnifierRadius, resources.getDimension(R.dimen.magnifier_raduis))
                magnifierMargin = getDimension(R.styleable.MagnifierView_magnifierMargin, resources.getDimension(R.dimen.magnifier_margin))
                enableBounding = getBoolean(R.styleable.MagnifierView_magnifierEnableBounding, true)
            } finally {
                recycle()
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Without a zoom point no lens is drawn, and only color 0 (fully transparent) is painted.
        zoomPoint?.let { magnifier.draw(canvas, it) } ?: canvas.drawColor(0)
    }

    fun setZoomPoint(point: PointF?) {
        zoomPoint = point
        invalidate()
    }

    fun clearZoomPoint() {
        zoomPoint = null
        invalidate()
    }

    fun setEnableBounding(enable: Boolean) {
        enableBounding = enable
    }

    fun setMagnifierRotation(angle: Float) {
        magnifier.setRotation(angle)
        invalidate()
    }

    fun applyTo(view: EditPolygonImageView) {
        // The copy is made once here. Later changes to the image view's drawable are not picked up
        // until applyTo runs again.
        magnifier.setBitmap(BitmapUtils.drawableToBitmap(view.imageDrawable), view.rotation, Color.BLACK)
        view.setMagnifier(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
        magnifierBitmap = BitmapFactory.decodeResource(resources, magnifierImageResId, options)
        // decodeResource returns null for resources that aren't raster images, so those are
        // converted from their Drawable. A missing resource throws.
        if (magnifierBitmap == null) {
            magnifierBitmap =
                BitmapUtils.drawableToBitmap(ResourcesCompat.getDrawable(resources, magnifierImageResId, null)
                    ?: throw IllegalStateException("Magnifier drawable not found"))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        magnifierBitmap?.recycle()
        magnifierBitmap = null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Passes the size without padding, so the scale and centering offsets refer to the content
        // area.
        magnifier.setViewSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
    }

    /**
     * Holds the bordered image copy and its shader, and maps image pixels to lens and view
     * positions. setBitmap must run before draw produces anything.
     */
    inner class Magnifier {
        private var bitmap: Bitmap? = null
        /**
         * Image pixels per view pixel when the image is fit-centred in the content area, used by
         * isCornerOccupied.
         */
        private var scale: Float = 0f
        private var viewWidth: Int = 0
        private var viewHeight: Int = 0
        private var shader: BitmapShader? = null
        private var borderPaint: Paint? = null
        private var imagePaint: Paint? = null
        private var rotation = 0f
        /**
         * Applied to image pixels, so the on-screen enlargement also depends on how large the
         * image is compared with the view.
         */
        private val zoomFactor = 2f
        private val matrix: Matrix = Matrix()
        /**
         * View-space margins of the fit-centred image. draw declares locals with the same names,
         * so these are read only in isCornerOccupied.
         */
        private var offsetX = 0f
        private var offsetY = 0f

        fun setRotation(angle: Float) {
            rotation = angle
        }

        fun setViewSize(width: Int, height: Int) {
            viewWidth = width
            viewHeight = height

            bitmap?.let { bitmap ->
                if (viewWidth != 0 && viewHeight != 0) {
                    // Example: a 2000x1000 image in a 1000x1000 area gives scale = max(2, 1) = 2,
                    // offsetX = (1000 - 1000) / 2 = 0 and offsetY = (1000 - 500) / 2 = 250.
                    scale = max(
                        bitmap.width.toFloat() / viewWidth,
                        bitmap.height.toFloat() / viewHeight)
                    offsetX = (viewWidth - bitmap.width / scale) / 2f
                    offsetY = (viewHeight - bitmap.height / scale) / 2f
                }
            }
        }

        fun setBitmap(_bitmap: Bitmap?, angel: Float, @ColorInt borderColor: Int) {
            if (BitmapUtils.isBitmapValid(_bitmap)) {
                // Recycles the previous copy before replacing it. Invalid input leaves the old
                // state untouched.
                if (shader != null) release()
                // drawBorder draws into the given bitmap itself, so that bitmap must be mutable.
                bitmap = drawBorder(
                    _bitmap,
                    borderColor
                )

                bitmap?.let {
                    val tileMode =
                        if (Build.VERSION.SDK_INT >= 31) Shader.TileMode.DECAL else Shader.TileMode.CLAMP
                    shader = BitmapShader(it, tileMode, tileMode)
                    imagePaint = Paint().apply { shader = this@Magnifier.shader }
                }

                // Always black, whatever borderColor is. It fills the lens circle behind the
                // image.
                borderPaint = Paint().apply {
                    color = Color.BLACK
                    style = Paint.Style.FILL
                }

                setRotation(angel)
                // Recomputes scale and offsets at once, because onLayout may already have run
                // before any bitmap was set.
                setViewSize(this@MagnifierView.width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
            }
        }

        fun release() {
            bitmap?.recycle()
            bitmap = null
            imagePaint = null
            borderPaint = null
            shader = null
        }

        private fun drawBorder(sourceBitmap: Bitmap?, @ColorInt color: Int): Bitmap? {
            sourceBitmap?.let {
                val canvas = Canvas(it)
                val paint = Paint().apply {
                    this.color = color
                    style = Paint.Style.STROKE
                    strokeWidth = 0f
                }
                // A hairline (stroke width 0) outline along the outermost pixels, which marks the
                // image edge inside the lens.
                canvas.drawRect(0f, 0f, it.width - 1f, it.height - 1f, paint)
            }

            return sourceBitmap
        }

        fun draw(canvas: Canvas, zoomPointF: PointF) {
            bitmap?.let { bitmap ->
                val zoomPoint = PointF(zoomPointF.x * bitmap.width, zoomPointF.y * bitmap.height)

                val magnifierRadius = this@MagnifierView.magnifierRadius
                var offsetX = magnifierMargin
                var offsetY = magnifierMargin

                // Move the magnifier to the other side when it would cover the touched corner
                if (enableBounding && isCornerOccupied(zoomPoint))
                    // Moves the lens to the right edge: with a width of 1000, a radius of 50 and a
                    // margin of 10, the lens starts at x = 890.
                    offsetX = width - magnifierRadius * 2 - magnifierMargin

                matrix.setScale(zoomFactor, zoomFactor)
                // Maps the zoom point onto the lens centre. With radius 50, margin 10 and x = 300,
                // the translation is 50 - 600 + 10 = -540, so 300 * 2 - 540 = 60 = 50 + 10.
                matrix.postTranslate(
                    magnifierRadius - zoomPoint.x * zoomFactor + offsetX,
                    magnifierRadius -zoomPoint.y * zoomFactor + offsetY
                )

                shader?.setLocalMatrix(matrix)

                borderPaint?.let {
                    canvas.drawCircle(
                        magnifierRadius +offsetX,
                        magnifierRadius +offsetY,
                        magnifierRadius, it)
                }

                imagePaint?.let {
                    canvas.save()

                    // Rotation around the lens centre leaves the circle in place and turns only
                    // the enlarged image inside it.
                    canvas.rotate(
                        rotation,
                        magnifierRadius +offsetX,
                        magnifierRadius +offsetY
                    )
                    canvas.drawCircle(
                        magnifierRadius +offsetX,
                        magnifierRadius +offsetY,
                        magnifierRadius, it)
                    canvas.restore()
                }

                // The overlay's top-left corner matches the lens's bounding box, so the overlay
                // should be 2 * radius wide to line up.
                magnifierBitmap?.let { canvas.drawBitmap(it, offsetX, offsetY, null) }
            }
        }

        private fun isCornerOccupied(point: PointF): Boolean {
            val numberQuad = bitmap?.let {
                when {
                    // Maps image pixels to view space through the fit-centre scale and offsets.
                    // Quadrants are numbered clockwise: 1 top-left, 2 top-right, 3 bottom-right, 4
                    // bottom-left.
                    point.x / scale + offsetX < viewWidth shr 1 -> {
                        if (point.y / scale + offsetY < viewHeight shr 1) 1 else 4
                    }

                    point.y / scale + offsetY < viewHeight shr 1 -> 2
                    else -> 3
                }
            } ?: 1

            // The rotation shifts which quadrant counts as occupied. At 0 degrees the shift is 0,
            // so quadrant 1 matches. At 90 it is 270 / 90 = 3, so quadrant 4 matches, and 180 and
            // 270 select quadrants 3 and 2.
            return numberQuad - ((360f - rotation) % 360f / 90).toInt() == 1
        }
    }
}
