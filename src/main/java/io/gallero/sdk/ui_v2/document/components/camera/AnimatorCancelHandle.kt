/*
 * Wraps a ValueAnimator as a Compose disposable-effect result that cancels the animator when
 * disposed.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ValueAnimator
import androidx.compose.runtime.DisposableEffectResult

class AnimatorCancelHandle(private val animator: ValueAnimator): DisposableEffectResult {
    override fun dispose() {
        animator.cancel()
    }
}
