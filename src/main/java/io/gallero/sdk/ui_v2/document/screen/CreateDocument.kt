package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.docprocessing.Document

/**
 * Opens the document configured for this screen, falling back to the draft document
 * when no uuid is set. A configured document that no longer exists is reported first.
 */
internal suspend fun DocumentScannerHostViewModel.createDocument(): Document {
    val uuid = configuration.documentUuid ?: "_draft_document_uuid_"
    // The draft uuid skips the existence check, so it is never reported missing, even when absent.
    if (uuid != "_draft_document_uuid_" && !documentApi.hasDocument(uuid)) {
        reportMissingDocument(uuid)
    }
    return Document(
        documentStorage,
        pageFileStorage,
        fileIOProcessor,
        uuid,
        documentImageSizeLimit = configuration.outputSettings.let { outputSettings ->
            outputSettings.documentImageSizeLimit
        }
    )
}
