/*
 * Shows a white overlay that fades out like a camera flash. The view starts hidden; startFlash
 * posts to the view's queue, sets alpha to 0.9, shows the view and springs alpha down to 0, and
 * stopFlash posts a cancel, with either ending hiding the view again.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

/**
 * Flash view.
 */
class SnapFlashView(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val snapAnimator: SpringAnimation by lazy {
        // A damping ratio of 1 lets alpha fall to 0 without overshooting below it.
        SpringAnimation(this, DynamicAnimation.ALPHA, 0f).apply {
            spring.dampingRatio = 1f
            spring.stiffness = 200f

            addEndListener { animation: DynamicAnimation<*>, canceled: Boolean, _: Float, _: Float ->
                visibility = View.GONE
                if (!canceled) {
                    animation.cancel()
                }
            }
        }
    }

    init {
        visibility = View.GONE
        setBackgroundColor(Color.WHITE)
    }

    fun stopFlash() {
        post {
            snapAnimator.cancel()
        }
    }

    fun startFlash() {
        post {
            alpha = 0.9f
            visibility = View.VISIBLE
            snapAnimator.animateToFinalPosition(0f)
        }
    }
}
