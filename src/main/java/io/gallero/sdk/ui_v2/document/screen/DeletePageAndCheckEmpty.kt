package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.withContext

/**
 * Deletes a page by ID.
 *
 * Launched from [DocumentScannerHostViewModel.reviewShowDeletePageDialog].
 * If no pages remain after deletion, the follow-up runs on the view model's dispatcher.
 */
internal suspend fun deletePageAndCheckEmpty(
    model: DocumentScannerHostViewModel,
    pageId: String,
) {
    // The page is removed on the caller's context; only the empty-document follow-up switches
    // dispatcher.
    model.document.removePageById(pageId)
    if (model.document.pages.isEmpty()) {
        withContext(model.mainDispatcher) {
            model.goBack()
        }
    }
}
