/*
 * Constraint block that links an element's top to the parent's top and its bottom to the top of
 * bottomBars. It also aligns the element to the parent's start edge.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PreviewBottomBarAnchorsTopStart(
    private val bottomBars: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            bottom.linkTo(bottomBars.top)
        }
    }
}
