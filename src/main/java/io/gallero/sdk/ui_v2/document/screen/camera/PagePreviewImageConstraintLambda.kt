/*
 * Constraint block pairing four scope members with members of the image reference. The first two
 * calls, through s0_2.d, both pass image.q(), and the last two, through o2_2.b, both pass
 * image.o(). Each call ends with the same Dp.q(0f), 0f, 4, null arguments.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.o2_2
import androidx.constraintlayout.compose.s0_2
import androidx.compose.ui.unit.Dp

internal class PagePreviewImageConstraintLambda(
    private val image: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        s0_2.d(constrainScope.G(), image.q(), Dp.q(0f), 0f, 4, null)
        s0_2.d(constrainScope.q(), image.q(), Dp.q(0f), 0f, 4, null)
        o2_2.b(constrainScope.F(), image.o(), Dp.q(0f), 0f, 4, null)
        o2_2.b(constrainScope.s(), image.o(), Dp.q(0f), 0f, 4, null)
    }
}
