/*
 * Draws a filled, rounded rectangle for each WordBox, with opacity that grows with its recognition
 * confidence. Each box is shifted by finderRect's top-left corner when one is set, scaled to the
 * range 0..1 against the frame size, and then scaled up to this view's width and height. For
 * orientations other than 0 and 180, the frame width and height swap roles. frameWidth,
 * frameHeight and frameOrientation must be set before drawing. updateCharacters and setColor
 * change state and call invalidate to schedule onDraw.
 */
package io.gallero.sdk.textpattern.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import io.gallero.sdk.textpattern.WordBox
import io.gallero.sdk.ui.PolygonOverlay
import io.gallero.sdk.R

internal class WordboxPreviewView : View, PolygonOverlay {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Used as both the x and the y corner radius; set in initView.
     */
    private var cornerRadius: Float = 0f
    /**
     * When a frame dimension is 0, float division in toRelativeRectF gives Infinity or NaN
     * coordinates.
     */
    var frameWidth = 0
    var frameHeight = 0
    var frameOrientation = 0
    var finderRect: Rect? = null

    private var wordboxes: List<WordBox> = emptyList()
    private var strokePaint: Paint = TextPaint()
    /**
     * Both RectF objects are reused on every draw, so the result of toRelativeRectF is overwritten
     * by the next box.
     */
    private val drawRect = RectF()
    private val resultRectF = RectF()

    companion object {
        // Alpha is confidence² / 10000 * 50, so a confidence of 100 gives an alpha of 50.
        private const val CONFIDENCE_DIVIDER = 10000
        private const val CONFIDENCE_MAX_ALPHA = 50
        // These orientations keep the frame width and height as given; any other value swaps them.
        private val PORTRAIT_ORIENTATION = listOf(0, 180)
    }

    /**
     * Initializes the view.
     */
    private fun initView() {
        cornerRadius = resources.getDimension(R.dimen.wordbox_rounded_corner_radius)

        // initialize the stroke paint
        strokePaint.color = Color.CYAN
        // FILL_AND_STROKE draws each box as a solid shape rather than an outline.
        strokePaint.style = Paint.Style.FILL_AND_STROKE
        strokePaint.isAntiAlias = true
    }

    /**
     * Converts an androids rect to a relative rect.<br>
     * The values of the resulting rect are floats between 0..1, <br>
     * based on frameWidth, frameHeight and frameOrientation.
     */
    private fun toRelativeRectF(rect: Rect, frameWidth: Int, frameHeight: Int, frameOrientation: Int): RectF {

        // The swapped case is the default. For example, a 1920x1080 frame at orientation 90 gives
        // width 1080, so a rect left of 540 becomes 0.5.
        var width: Int = frameHeight
        var height: Int = frameWidth

        if (PORTRAIT_ORIENTATION.contains(frameOrientation)) {
            width = frameWidth
            height = frameHeight
        }

        resultRectF.left = rect.left.toFloat() / width
        resultRectF.top = rect.top.toFloat() / height
        resultRectF.right = rect.right.toFloat() / width
        resultRectF.bottom = rect.bottom.toFloat() / height

        return resultRectF
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (wordbox in wordboxes) {

            var finalRect: Rect

            // Offsets all four edges by the same amount, so the size is kept: a box left of 10
            // with a finder left of 100 becomes 110.
            if (finderRect != null) {
                val wordboxRect: Rect = wordbox.boundingRect

                val startX: Int = finderRect!!.left
                val startY: Int = finderRect!!.top

                finalRect = Rect().also {
                    it.left = wordboxRect.left + startX
                    it.top = wordboxRect.top + startY
                    it.right = wordboxRect.right + startX
                    it.bottom = wordboxRect.bottom + startY
                }
            } else {
                finalRect = wordbox.boundingRect
            }

            val relativeRectF = toRelativeRectF(finalRect, frameWidth, frameHeight, frameOrientation)

            // The paint is shared, so each box's alpha must be set before its draw call. This also
            // replaces any alpha that came from setColor.
            strokePaint.alpha = calculateAlpha(wordbox.recognitionConfidence)

            // transform relative rectangle
            drawRect.left = relativeRectF.left * width
            // Maps the fraction to view pixels: 0.25 of a view 800 pixels high is 200.
            drawRect.top = relativeRectF.top * height
            drawRect.right = relativeRectF.right * width
            drawRect.bottom = relativeRectF.bottom * height

            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, strokePaint)
        }
    }

    /**
     * Sets the color.<br>
     * Forces a new draw.
     */
    fun setColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    /**
     * Updates the words and forces a new draw.
     */
    fun updateCharacters(list: List<WordBox>) {
        // Keeps the caller's list by reference.
        this.wordboxes = list
        invalidate()
    }

    /**
     * Calculates an alpha value based on [recognitionConfidence].
     */
    private fun calculateAlpha(recognitionConfidence: Double): Int {
        // Worked case: confidence 50 gives 2500 / 10000 * 50 = 12.5, which truncates to 12.
        return (recognitionConfidence * recognitionConfidence / CONFIDENCE_DIVIDER * CONFIDENCE_MAX_ALPHA).toInt()
    }

    /**
     * Runs after the property initializers above and for both constructors, so strokePaint already
     * exists.
     */
    init {
        initView()
    }
}
