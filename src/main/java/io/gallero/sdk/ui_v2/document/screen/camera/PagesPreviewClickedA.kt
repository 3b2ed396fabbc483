/*
 * No-argument click callback that forwards to the view model's onOpenReviewClicked.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class PagesPreviewClickedA(
    private val viewModel: DocumentCameraViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onOpenReviewClicked()
    }
}
