/*
 * Draws a black rectangle over the whole view whose opacity follows an integer progress value from
 * 0 to MAX_ANIMATION_VALUE, driven by one shared ValueAnimator. fadeIn and fadeOut post work to
 * the UI thread, where the companion helpers reconfigure and start that animator. Each animation
 * frame stores the progress and invalidates, and onDraw turns the progress into a paint alpha. The
 * bounds rectangle is resized on measure and layout so the overlay matches the view.
 */
package io.gallero.sdk.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator

class FadeAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val bounceInterpolator = BounceInterpolator()
    private val linearInterpolator = LinearInterpolator()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }

    /**
     * Current fade progress in 0..MAX_ANIMATION_VALUE, and the only state onDraw reads to pick the
     * overlay alpha.
     */
    private var animationValue: Int = 0
    var useBounceInterpolator: Boolean = false
    /**
     * width and height are still 0 during construction, so this starts empty until onMeasure or
     * onLayout resizes it.
     */
    private var bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())

    /**
     * A single reused animator: the ofInt argument is replaced by setIntValues before each start.
     */
    private val animator = ValueAnimator.ofInt(MAX_ANIMATION_VALUE).apply {
        addUpdateListener { updateAlpha(it) }
    }

    private fun updateAlpha(animation: ValueAnimator) {
        // While the view isn't VISIBLE, frames are dropped, so animationValue keeps its last
        // value.
        if (visibility == View.VISIBLE) {
            animationValue = animation.animatedValue as Int
            invalidate()
        }
    }

    init {
        context.theme.obtainStyledAttributes(attrs, io.gallero.sdk.ui.R.styleable.FadeAnimationView, 0, 0).run {
            try {
                // The attribute defaults to true, so this replaces the false initializer whenever
                // the attribute is absent.
                useBounceInterpolator = getBoolean(io.gallero.sdk.ui.R.styleable.FadeAnimationView_use_bounce_interpolator, true)
            } finally {
                recycle()
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
    }

    fun fadeIn() {
        // Queues the start on the view's UI thread instead of touching the animator directly.
        post { runFadeIn(this@FadeAnimationView) }
    }

    fun fadeOut() {
        post { runFadeOut(this@FadeAnimationView) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops update callbacks from invalidating a view that is no longer attached.
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animationValue > 0) {
            // Integer math: progress 50 gives 150 * 50 / 100 = 75, and full progress caps the
            // alpha at 150.
            paint.alpha = (MAX_ALPHA * animationValue) / MAX_ANIMATION_VALUE
            canvas.drawRect(bounds, paint)
        }
    }

    companion object {
        const val MAX_ALPHA = 150
        const val FADE_DURATION_SHORT = 500L
        const val FADE_DURATION_LONG = 3000L
        const val FADE_OUT_DURATION: Long = 100
        const val MAX_ANIMATION_VALUE = 100

        private fun runFadeIn(fadeAnimationView: FadeAnimationView) {
            // Any running animation, including a fade-out, makes this call do nothing.
            if (!fadeAnimationView.animator.isRunning) {
                fadeAnimationView.animator.apply {
                    duration =
                        if (fadeAnimationView.useBounceInterpolator) FADE_DURATION_LONG else FADE_DURATION_SHORT
                    setIntValues(0, MAX_ANIMATION_VALUE)
                    interpolator =
                        if (fadeAnimationView.useBounceInterpolator) fadeAnimationView.bounceInterpolator else fadeAnimationView.linearInterpolator
                    start()
                }
            }
        }

        private fun runFadeOut(fadeAnimationView: FadeAnimationView) {
            // cancel leaves animationValue at its current level, so the fade-out starts from the
            // present darkness.
            fadeAnimationView.animator.cancel()
            if (fadeAnimationView.animationValue > 0) {
                fadeAnimationView.animator.apply {
                    duration = FADE_OUT_DURATION
                    interpolator = fadeAnimationView.linearInterpolator
                    setIntValues(fadeAnimationView.animationValue, 0)
                    start()
                }
            }
            // Redraws even when no fade-out started, such as when progress was already 0.
            fadeAnimationView.invalidate()
        }
    }
}
