/*
 * Places an element 16 dp above the top of bottomBars and 16 dp in from the parent's end edge.
 * This anchors it to the bottom-end corner of the area above the bars.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PreviewBottomBarInset16(
    private val bottomBars: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(bottomBars.top, margin = 16.dp)
            end.linkTo(parent.end, margin = 16.dp)
        }
    }
}
