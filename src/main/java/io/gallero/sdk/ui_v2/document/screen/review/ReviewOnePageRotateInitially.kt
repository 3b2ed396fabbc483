/*
 * Suspending extension that forwards straight to the rotation state's rotateInitially.
 */
package io.gallero.sdk.ui_v2.document.screen.review

private suspend fun PageReviewRotationState.ReviewOnePageRotateInitially() {
    rotateInitially()
}
