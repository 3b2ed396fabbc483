/*
 * Places an element 30 dp above the top of bottomBars, between the end of previous and the start
 * of next. With the default bias, it is centred in that horizontal gap.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PreviewPreviousNextAnchors(
    private val bottomBars: ConstrainedLayoutReference,
    private val previous: ConstrainedLayoutReference,
    private val next: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(bottomBars.top, margin = 30.dp)
            start.linkTo(previous.end)
            end.linkTo(next.start)
        }
    }
}
