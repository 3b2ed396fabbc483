/*
 * No-argument click callback that forwards to the view model's onImportClicked.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class ImportClickedA(
    private val viewModel: DocumentCameraViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onImportClicked()
    }
}
