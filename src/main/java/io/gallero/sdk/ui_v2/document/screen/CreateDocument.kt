package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.docprocessing.Document

/**
 * Opens the document configured for this screen, falling back to the draft document
 * when no uuid is set. A configured document that no longer exists is reported first.
 */
suspend fun DocumentScannerHostViewModel.createDocument(): Document {
    val uuid = scanningFlow.documentUuid ?: "_draft_document_uuid_"
    // The draft uuid skips the existence check, so it is never reported missing, even when absent.
    if (uuid != "_draft_document_uuid_" && !documentApi.documentExist(uuid)) {
        handleMissingDocument(uuid)
    }
    return Document(
        documentStorage,
        pageFileStorage,
        fileIOProcessor,
        uuid,
        documentImageSizeLimit = scanningFlow.outputSettings.let { outputSettings ->
            outputSettings.documentImageSizeLimit
        }
    )
}
