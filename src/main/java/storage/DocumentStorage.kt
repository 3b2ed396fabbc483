package storage

import android.content.Context
import java.io.File

/**
 * Where the documents of the document API live: one folder per document uuid under
 * [baseDirectory], holding the metadata file, the pages' images and the PDF/TIFF written from it.
 */
class DocumentStorage(val baseDirectory: File) {

    /** The app's private files folder, gallero-sdk/documents. */
    constructor(context: Context) : this(File(context.filesDir, "gallero-sdk/documents"))

    fun getDocumentFolder(documentUuid: String): File = File(baseDirectory, documentUuid)

    fun getMetadataFile(documentUuid: String): File = File(getDocumentFolder(documentUuid), "metadata.json")

    fun getPdfFile(documentUuid: String): File = File(getDocumentFolder(documentUuid), "$documentUuid.pdf")

    fun getTiffFile(documentUuid: String): File = File(getDocumentFolder(documentUuid), "$documentUuid.tiff")

    /** The folder of the page images of a document. */
    fun getPagesFolder(documentUuid: String): File = File(getDocumentFolder(documentUuid), "pages")

    /** A document exists once its metadata file was written. */
    fun hasDocument(documentUuid: String): Boolean = getMetadataFile(documentUuid).exists()

    /** Deletes the document's folder with everything in it; true when nothing of it is left. */
    fun deleteDocument(documentUuid: String): Boolean = getDocumentFolder(documentUuid).let {
        !it.exists() || it.deleteRecursively()
    }
}
