/*
 * Forwards a no-argument action to the view model's onActionTriggered handler.
 */
package io.gallero.sdk.ui_v2.mrz.screen

internal class MrzScannerViewModelAction(private val viewModel: BaseMrzViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.onActionTriggered()
    }
}
