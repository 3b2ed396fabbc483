/*
 * Passes the measured size of the given layout coordinates into prepareImageRotationParams on the
 * rotation state.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.layout.LayoutCoordinates

private suspend fun PageReviewRotationState.ReviewOnePageRotateToLayout(layoutCoordinates: LayoutCoordinates) {
    prepareImageRotationParams(layoutCoordinates.size)
}
