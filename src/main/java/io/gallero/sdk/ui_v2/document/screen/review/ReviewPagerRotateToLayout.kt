/*
 * Hands the laid-out size from the given coordinates to prepareImageRotationParams on the rotation
 * state.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.layout.LayoutCoordinates

private suspend fun PageReviewRotationState.ReviewPagerRotateToLayout(layoutCoordinates: LayoutCoordinates) {
    prepareImageRotationParams(layoutCoordinates.size)
}
