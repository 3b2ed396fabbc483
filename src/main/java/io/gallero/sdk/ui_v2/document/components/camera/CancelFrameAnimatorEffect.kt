/*
 * Supplies a DisposableEffect body that does no setup work and returns a handle that cancels the
 * given frame animator when the effect leaves composition.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ValueAnimator
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

private class CancelFrameAnimatorEffect(
    private val frameAnimator: ValueAnimator
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        return AnimatorCancelHandle(animator = frameAnimator)
    }
}
