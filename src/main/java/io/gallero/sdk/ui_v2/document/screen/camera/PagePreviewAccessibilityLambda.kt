package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.ui.semantics.SemanticsPropertiesKt
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.i_2

internal class PagePreviewAccessibilityLambda(
    private val accessibilityString: String
) : Function1<SemanticsPropertyReceiver, Unit> {
    /**
     * Sets two properties on the same receiver: first from accessibilityString, then from
     * i_2.b.a().
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        SemanticsPropertiesKt.o1(semantics, accessibilityString)
        SemanticsPropertiesKt.C1(semantics, i_2.b.a())
    }
}
