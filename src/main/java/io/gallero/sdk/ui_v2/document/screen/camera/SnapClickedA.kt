/*
 * No-argument click callback that forwards to the view model's onSnapClicked.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class SnapClickedA(
    private val viewModel: DocumentCameraViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onSnapClicked()
    }
}
