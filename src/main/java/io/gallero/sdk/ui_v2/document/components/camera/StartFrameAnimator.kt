/*
 * Starts the given frame animator, and nothing inside the body suspends.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ValueAnimator

suspend fun startFrameAnimator(frameAnimator: ValueAnimator) {
    frameAnimator.start()
}
