/*
 * No-argument click callback that also forwards to the view model's onToggleAutoSnapping.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class SnapModeClickedB(
    private val viewModel: DocumentCameraViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onToggleAutoSnapping()
    }
}
