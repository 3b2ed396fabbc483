/*
 * Converts a PointF to text with nothing beyond its toString.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.graphics.PointF

private object ReviewPagerDataFormatter : (PointF) -> CharSequence {
    override fun invoke(point: PointF) = point.toString()
}
