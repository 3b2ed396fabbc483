package io.gallero.sdk.docprocessing

import android.content.Context
import io.gallero.sdk.di.DiContainer
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import storage.DocumentStorage

/**
 * Creates, opens and deletes the stored documents ([Document]).
 */
class DocumentApi(
    val documentStorage: DocumentStorage,
    val pageFileStorage: PageFileStorage,
    val fileIOProcessor: FileIOProcessor,
) {
    /**
     * The documents in the app's files folder, with the file processor of the SDK's storage
     * settings (GalleroSDKInitializer's file encryption).
     */
    constructor(context: Context) : this(
        DocumentStorage(context),
        DiContainer.instance.getStorageSettings().fileIOProcessor,
    )

    private constructor(documentStorage: DocumentStorage, fileIOProcessor: FileIOProcessor) :
        this(documentStorage, PageFileStorage(documentStorage, fileIOProcessor), fileIOProcessor)

    /** A new, empty document with a random uuid, stored at once. */
    fun createDocument(documentImageSizeLimit: Int = Document.defaultSizeLimit): Document =
        Document(documentStorage, pageFileStorage, fileIOProcessor, documentImageSizeLimit).also { it.save() }

    /** The stored document [documentUuid], or null when there is none. */
    fun loadDocument(documentUuid: String): Document? =
        if (hasDocument(documentUuid)) {
            Document(
                documentStorage, pageFileStorage, fileIOProcessor, documentUuid,
                documentImageSizeLimit = Document.defaultSizeLimit,
            )
        } else {
            null
        }

    fun hasDocument(documentUuid: String): Boolean = documentStorage.hasDocument(documentUuid)
}
