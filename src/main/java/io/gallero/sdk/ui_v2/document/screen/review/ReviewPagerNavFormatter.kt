/*
 * Produces a CharSequence for a PointF by calling its toString.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.graphics.PointF

private object ReviewPagerNavFormatter : (PointF) -> CharSequence {
    override fun invoke(point: PointF): CharSequence = point.toString()
}
