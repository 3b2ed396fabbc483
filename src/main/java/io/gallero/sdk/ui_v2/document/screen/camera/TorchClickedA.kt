/*
 * No-argument click callback that forwards to the view model's onTorchClicked.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class TorchClickedA(
    private val viewModel: DocumentCameraViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onTorchClicked()
    }
}
