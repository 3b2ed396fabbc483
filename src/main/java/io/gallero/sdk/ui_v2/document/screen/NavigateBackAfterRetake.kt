package io.gallero.sdk.ui_v2.document.screen

/**
 * Pops the current destination off the navigation back stack once a retaken page
 * has been acknowledged. Does nothing while no navigation controller is attached.
 */
internal suspend fun DocumentScannerHostViewModel.navigateBackAfterRetake() {
    // Each call pops one destination, so acknowledging twice navigates back twice.
    navControllerReference.get()?.popBackStack()
}
