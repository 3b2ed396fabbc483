/*
 * Renders a PointF as a CharSequence through PointF.toString alone.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.graphics.PointF

private object ReviewOnePageNavFormatter : (PointF) -> CharSequence {
    override fun invoke(point: PointF): CharSequence = point.toString()
}
