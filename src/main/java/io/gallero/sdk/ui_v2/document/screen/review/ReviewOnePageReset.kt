/*
 * Suspending extension on PageReviewRotationState that simply delegates to its reset.
 */
package io.gallero.sdk.ui_v2.document.screen.review

private suspend fun PageReviewRotationState.ReviewOnePageReset() {
    reset()
}
