package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.animation.ValueAnimator
import androidx.compose.runtime.DisposableEffectScope

/**
 * Cancelling on dispose stops the animator once the composable leaves composition.
 */
fun DisposableEffectScope.disposeFrameAnimator(frameAnimator: ValueAnimator) = onDispose {
    // Clean up when the composable is disposed
    frameAnimator.cancel()
}
