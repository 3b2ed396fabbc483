/*
 * Pins an element to the parent's bottom edge and links its start and end to the parent, so it
 * sits centred horizontally.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.constraintlayout.compose.ConstrainScope

internal object PreviewBottomBarAnchorsAll : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
