package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.withContext

/** Removes all pages of the document, then navigates back on the main dispatcher. */
internal suspend fun DocumentScannerHostViewModel.clearPagesAndGoBack() { document.clearPages(); withContext(mainDispatcher) { goBack() } }
