/*
 * No-argument click callback that forwards to the view model's onToggleAutoSnapping.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class SnapModeClickedA(
    private val viewModel: DocumentCameraViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onToggleAutoSnapping()
    }
}
