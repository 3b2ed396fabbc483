/*
 * Reorder screen's back callback; every invocation simply calls hostViewModel.goBack().
 */
package io.gallero.sdk.ui_v2.document.screen

internal class ReorderBackAction(
    val hostViewModel: DocumentScannerHostViewModel,
) : Function0<Unit> {

    override fun invoke() {
        hostViewModel.goBack()
    }

}
