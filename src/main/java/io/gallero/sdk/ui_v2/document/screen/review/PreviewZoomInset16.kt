/*
 * Places an element 16 dp above the top of bottomBars, with its end 16 dp before the start of
 * zoomEnabled. This puts it just to the start side of that element.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PreviewZoomInset16(
    private val bottomBars: ConstrainedLayoutReference,
    private val zoomEnabled: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(bottomBars.top, margin = 16.dp)
            end.linkTo(zoomEnabled.start, margin = 16.dp)
        }
    }
}
