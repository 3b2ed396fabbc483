package io.gallero.sdk.ui_v2.document.screen

/** Launched from [DocumentScannerHostViewModel.reviewShowDeletePageDialog]; hands the page ID to [DocumentScannerHostViewModel.reviewRetakePage]. */
internal suspend fun retakePageAfterDialog(model: DocumentScannerHostViewModel, pageId: String) {
    // Forwards the ID unchanged, with no check here that the page still exists.
    model.reviewRetakePage(pageId)
}
