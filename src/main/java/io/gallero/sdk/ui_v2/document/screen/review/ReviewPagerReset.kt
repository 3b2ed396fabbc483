/*
 * Suspending shorthand that just calls reset on the PageReviewRotationState.
 */
package io.gallero.sdk.ui_v2.document.screen.review

private suspend fun PageReviewRotationState.ReviewPagerReset() {
    reset()
}
