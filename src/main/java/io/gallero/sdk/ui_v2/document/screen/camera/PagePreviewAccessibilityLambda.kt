/*
 * Semantics block that labels a node with accessibilityString and gives it the Button role.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal class PagePreviewAccessibilityLambda(
    private val accessibilityString: String
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = accessibilityString
        // Role.Button lets accessibility services present the node as something that can be
        // activated.
        semantics.role = Role.Button
    }
}
