/*
 * Wraps a stored callback as a Function0, calling it once per invoke.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class PagePreviewOnClickLambda(
    private val onClicked: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onClicked()
    }
}
