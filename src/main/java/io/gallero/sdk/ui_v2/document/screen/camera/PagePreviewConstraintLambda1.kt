/*
 * Constraint block making four calls: two through s0_2.d, then two through o2_2.b. Each call pairs
 * a member of the scope with a member of scope.x() and passes the same trailing Dp.q(0f), 0f, 4,
 * null.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.o2_2
import androidx.constraintlayout.compose.s0_2
import androidx.compose.ui.unit.Dp

internal object PagePreviewConstraintLambda1 : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        s0_2.d(constrainScope.G(), constrainScope.x().q(), Dp.q(0f), 0f, 4, null)
        s0_2.d(constrainScope.q(), constrainScope.x().k(), Dp.q(0f), 0f, 4, null)
        o2_2.b(constrainScope.F(), constrainScope.x().o(), Dp.q(0f), 0f, 4, null)
        o2_2.b(constrainScope.s(), constrainScope.x().m(), Dp.q(0f), 0f, 4, null)
    }
}
