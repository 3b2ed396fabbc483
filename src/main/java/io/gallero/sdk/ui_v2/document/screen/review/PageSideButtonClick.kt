/*
 * Runs the wrapped onClick only if isEnabled was true when this was built; otherwise a call does
 * nothing.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal class PageSideButtonClick(
    private val isEnabled: Boolean,
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isEnabled) onClick.invoke()
    }
}
