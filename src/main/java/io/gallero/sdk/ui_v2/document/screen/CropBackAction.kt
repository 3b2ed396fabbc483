/*
 * Back-click callback for cropping; each invoke delegates to hostViewModel.goBack().
 */
package io.gallero.sdk.ui_v2.document.screen

internal class CropBackAction(
    val hostViewModel: DocumentScannerHostViewModel,
) : Function0<Unit> {

    override fun invoke() {
        hostViewModel.goBack()
    }

}
