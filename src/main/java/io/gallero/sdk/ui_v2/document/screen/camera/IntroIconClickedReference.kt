/*
 * No-argument click callback that forwards to the view model's onIntroductionClicked.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class IntroIconClickedReference(
    private val viewModel: DocumentCameraViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onIntroductionClicked()
    }
}
