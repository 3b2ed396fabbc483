/*
 * Delegates a back press to the host view model's goBack.
 */
package io.gallero.sdk.ui_v2.document.screen

internal suspend fun handleBackNavigation(hostViewModel: DocumentScannerHostViewModel) {
    hostViewModel.goBack()
}
