/*
 * Calls rotate on the rotation state with the index of the pager's currently shown page.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.pager.PagerState

private suspend fun PageReviewRotationState.ReviewPagerRotateToPage(pagerState: PagerState) {
    rotate(pagerState.currentPage)
}
