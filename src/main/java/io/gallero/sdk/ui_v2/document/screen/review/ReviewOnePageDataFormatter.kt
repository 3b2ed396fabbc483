/*
 * Turns a PointF into text using its own toString output.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.graphics.PointF

private object ReviewOnePageDataFormatter : (PointF) -> CharSequence {
    override fun invoke(point: PointF) = point.toString()
}
