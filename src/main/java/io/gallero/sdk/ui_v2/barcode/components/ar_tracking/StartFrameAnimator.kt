/*
 * Starts the given frame animator; disposeFrameAnimator can cancel it on disposal.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.animation.ValueAnimator

fun startFrameAnimator(frameAnimator: ValueAnimator) {
    frameAnimator.start()
}
