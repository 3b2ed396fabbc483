/*
 * A () -> Unit callback that forwards each call to hostViewModel.goBack().
 */
package io.gallero.sdk.ui_v2.document.screen

internal class BackNavigationAction(
    val hostViewModel: DocumentScannerHostViewModel,
) : Function0<Unit> {

    override fun invoke() {
        hostViewModel.goBack()
    }

}
