/*
 * Flips the shared toolbarMenuShown flag, so one click opens the menu and the next closes it.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.MutableState

internal class ToolbarMenuToggle(
    private val toolbarMenuShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toolbarMenuShown.value = toolbarMenuShown.value.not()
    }
}
