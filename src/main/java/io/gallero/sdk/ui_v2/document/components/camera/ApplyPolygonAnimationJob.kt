package io.gallero.sdk.ui_v2.document.components.camera

import io.gallero.sdk.util.view.PolygonViewHelper

/**
 * Default polygon animation Job.
 * Applies the current polygon state to the polygon view helper.
 */
internal suspend fun applyPolygonAnimationJob(
    polygonState: PolygonState,
    polygonHelper: PolygonViewHelper
) {
    // Thin wrapper; all the work happens in updatePolygon.
    updatePolygon(polygonState, polygonHelper)
}
