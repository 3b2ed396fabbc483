package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toFile
import io.gallero.page.DocumentData
import io.gallero.page.PageData
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.persistence.page.PageFileType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import storage.DocumentStorage
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.io.FileAlreadyExistsException
import kotlin.io.NoSuchFileException
import kotlin.io.OnErrorAction

class Document {

    private val documentStorage: DocumentStorage

    private val pageFileStorage: PageFileStorage

    private val fileIOProcessor: FileIOProcessor

    private val pagesState = MutableStateFlow<List<Page>>(emptyList())

    val pagesFlow: StateFlow<List<Page>> = pagesState

    private var documentData: DocumentData

    val uuid
        get() = documentData.uuid

    val tiffUri
        get() = Uri.fromFile(documentStorage.getTiffFile(uuid))

    val pdfUri
        get() = Uri.fromFile(documentStorage.getPdfFile(uuid))

    val creationTimestamp
        get() = documentData.creationTimestamp

    val pageCount get() = pages.size

    val pages: List<Page> get() = pagesState.value

    private constructor(
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentUuid: String,
        documentImageSizeLimit: Int,
    ) {
        this.documentStorage = documentStorage
        this.pageFileStorage = pageFileStorage
        this.fileIOProcessor = fileIOProcessor
        // creationTimestamp is the construction time until a load replaces it. Null paths become
        // empty strings.
        documentData = DocumentData(
            uuid = documentUuid,
            creationTimestamp = System.currentTimeMillis(),
            pages = listOf(),
            documentImageSizeLimit = documentImageSizeLimit,
            pdfURI = Uri.fromFile(documentStorage.getPdfFile(documentUuid)).path ?: "",
            tiffURI = Uri.fromFile(documentStorage.getTiffFile(documentUuid)).path.orEmpty()
        )
    }

    constructor(
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
    ) : this(documentStorage, pageFileStorage, fileIOProcessor, UUID.randomUUID().toString(), defaultSizeLimit)

    constructor(
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentImageSizeLimit: Int,
    ) : this(documentStorage, pageFileStorage, fileIOProcessor, UUID.randomUUID().toString(), documentImageSizeLimit)

    constructor(
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentId: String,
        createIfMissing: Boolean = false,
        documentImageSizeLimit: Int,
    ) : this(documentStorage, pageFileStorage, fileIOProcessor, documentId, documentImageSizeLimit) {
        // Loads existing metadata, replacing the uuid, timestamp and size limit set by the primary
        // constructor.
        reload(createIfMissing)
    }


    fun getPage(index: Int): Page? {
        // Returns null for any index outside 0 until pageCount.
        return pages.getOrNull(index)
    }

    fun getPageIds(): List<String> {
        return pages.map { it.uuid }
    }

    /**
     * [reload] loads the document from storage.
     */
    fun reload(createIfNonexistant: Boolean = false): Document? = runBlocking { load(createIfNonexistant) }

    /**
     * [clearPages] removes all pages from the list of pages.
     */
    fun clearPages() = processAndSave { pageFileStorage.deleteAllPages(uuid); pagesState.value = listOf() }

    /**
     * [renameTo] renames this document to a new uuid.
     */
    private fun renameTo(newUuid: String, overwrite: Boolean = true)
    {
        val newParent = documentStorage.getDocumentFolder(newUuid)

        // take no chances.
        if (newParent.exists() && newParent.isFile) {
            throw FileAlreadyExistsException(newParent, reason = "New document uuid {$newUuid} is already taken by a file and cannot be used: ${newParent.absolutePath}")
        }
        else if (newParent.exists() && overwrite) {
            newParent.deleteRecursively()
        }
        else if (newParent.exists())
        {
            throw FileAlreadyExistsException(newParent, reason = "New document uuid {$newUuid} is already taken as a directory name: ${newParent.absolutePath}. Use 'overwrite = true' to replace it.")
        }

        // The uuid changes inside the locked block, so writeMetadata runs afterwards and writes to
        // the new folder's metadata file.
        processAndSave {
            if (fileIOProcessor.isEncryptionEnabled())
            {
                if (!documentStorage.getDocumentFolder(uuid).copyRecursively(newParent, overwrite, processor = fileIOProcessor)) {
                    throw IOException("Document folder could not be copied completely: ${newParent.absolutePath}")
                }
                documentStorage.deleteDocument(uuid)
                documentData.uuid = newUuid
            }
            else
            {
                documentStorage.getDocumentFolder(uuid).renameTo(newParent)
                documentData.uuid = newUuid
            }
        }
    }

    /**
     *   [copyToUuid] copies this document to a new uuid.
     *                @param [newUuid] the new uuid, defaults to a new uuid.
     *                @param [overwrite] overwrite if file(s) already exists, defaults to true.
     *                @returns a new document with the copied contents in a new folder.
     */
    fun copyToUuid(newUuid: String = UUID.randomUUID().toString(), overwrite: Boolean = true): Document
    {
        documentStorage.getDocumentFolder(uuid).copyTo(documentStorage.getDocumentFolder(newUuid), overwrite)

        // Captured from this document's uuid before the new document exists.
        var pdf: File = pdfUri.toFile()
        var tif: File = tiffUri.toFile()

        val newDocument: Document = Document(
            documentStorage,
            pageFileStorage,
            fileIOProcessor,
            newUuid,
            false,
            documentImageSizeLimit
        )

        // The loaded metadata may still carry the source uuid. Setting it here makes the copy save
        // under newUuid.
        newDocument.processAndSave { newDocument.documentData.uuid = newUuid }

        if (fileIOProcessor.isEncryptionEnabled())
        {
            if (pdf.exists()) { pdf.copyTo(newDocument.pdfUri.toFile(), overwrite) }
            if (tif.exists()) { tif.copyTo(newDocument.tiffUri.toFile(), overwrite) }
        }
        else
        {
            if (pdf.exists()) { fileIOProcessor.copyFile(pdf, newDocument.pdfUri.toFile()) }
            if (tif.exists()) { fileIOProcessor.copyFile(tif, newDocument.tiffUri.toFile()) }
        }

        pages.map { page ->
            val newPageUuid = UUID.randomUUID().toString()
            val newPageBasePath = pageFileStorage.getPathProvider().getPageFolder(newPageUuid, newUuid)

            if (fileIOProcessor.isEncryptionEnabled())
            { pageFileStorage.getPathProvider().getPageFolder(page.uuid, uuid).copyRecursively(newPageBasePath, overwrite) }
            else
            {
                if (!pageFileStorage.getPathProvider().getPageFolder(page.uuid, uuid).copyRecursively(newPageBasePath, overwrite, processor = fileIOProcessor)) {
                    throw IOException("Page folder could not be copied completely: ${newPageBasePath.absolutePath}")
                }
            }

            val data = page.toPageData()
            val newPageData = data.copy(
                uuid = newPageUuid,
                originalImageURI = pageFileStorage.getPageFile(newPageUuid, newDocument.uuid, PageFileType.ORIGINAL).path!!,
                unfilteredDocumentImageURI = pageFileStorage.getPageFile(newPageUuid, newDocument.uuid, PageFileType.UNFILTERED_DOCUMENT).path!!,
                documentImageURI = pageFileStorage.getPageFile(newPageUuid, newDocument.uuid, PageFileType.DOCUMENT).path!!,
                documentImagePreviewURI = pageFileStorage.getPreviewFile(newPageUuid, newDocument.uuid, PageFileType.DOCUMENT).path!!
            )

            // Each addPage writes metadata once, so n pages cause n writes.
            newDocument.addPage(newPageData)
        }


        return newDocument
    }


    /**
     * [insertPage] adds an image to the document at the given index.
     *
     * @param image the bitmap to insert at the given index.
     * @return [Page] the page added
     */
    fun insertPage(image: Bitmap, index: Int) = processAndSave {
        val pageData = pageFileStorage.storeBitmap(image, createStorageConfiguration(), documentData.uuid).let { createPage(it) }
        val list = pages.toMutableList()
        // index must be in 0..pageCount. Otherwise add throws after the image was already stored,
        // and no metadata is written.
        list.add(index, pageData)
        // A new list is always assigned so pagesFlow emits. Mutating in place would not notify
        // collectors.
        pagesState.value = list
        pageData
    }

    /**
     * [insertPage] adds an image to the document at the given index.
     *
     * @param image Insert the bitmap data at the given index.
     * @return [Page] the page added
     */
    fun insertPage(image: ByteArray, index: Int) = processAndSave {
        val pageData = pageFileStorage.storeBytes(image, createStorageConfiguration(), documentData.uuid).let { createPage(it) }
        val list = pages.toMutableList()
        list.add(index, pageData)
        pagesState.value = list
        pageData
    }

    /**
     * [removePageAt] removes a page from the document.
     *
     * @param index the index of the page to remove
     * @return true if the page was removed
     */
    fun removePageAt(index: Int): Boolean = processAndSave {
        // An out-of-range index returns false without touching storage.
        pages.getOrNull(index)?.let {
            val result = pageFileStorage.deletePage(it.uuid, uuid)
            // The page leaves the list even if deletePage returned false.
            pagesState.value = pages.filterIndexed { i, _ -> i != index }
            result
        } == true
    }


    /**
     * [removePage] removes a page from the document.
     *
     * @param page the page to remove
     * @return true if the page was removed
     */
    fun removePage(page: Page) = processAndSave {
        val result = pageFileStorage.deletePage(page.uuid, uuid)
        // Removes every entry with that uuid.
        pagesState.value = pages.filter { it.uuid != page.uuid }
        result
    }


    /**
     * [movePage] moves a page from one position to another.
     *
     * @param from the index of the page to be moved
     * @param to the new position
     * @return true if the page was moved
     */
    fun movePage(from: Int, to: Int): Boolean = processAndSave {
        if (from == to) return@processAndSave false
        val page = pages.getOrNull(from) ?: return@processAndSave false
        val list = pages.toMutableList()
        // to indexes the list after removal, range 0..pageCount-1. For [a,b,c], moving 0 to 2
        // gives [b,c,a].
        list.removeAt(from)
        list.add(to, page)
        pagesState.value = list
        return@processAndSave true
    }

    /**
     * [findPage] finds a page by its uuid.
     *
     * @param uuid the uuid of the page
     * @return the page if found, null otherwise
     */
    fun findPage(uuid: String): Page? = pages.firstOrNull { it.uuid == uuid }

    fun removePageById(pageUuid: String) = processAndSave {
        val page = pages.firstOrNull { it.uuid == pageUuid } ?: return@processAndSave false
        val result = pageFileStorage.deletePage(page.uuid, uuid)
        pagesState.value = pages.filter { it.uuid != pageUuid }
        result
    }

    /**
     * [save] saves the document to storage.
     */
    fun save() { runBlocking { (writeMetadata()) } }


    /**
     * [delete] deletes the files for the document id.
     */
    @Suppress("unused")
    fun delete()
    {
        // Does not take the lock and does not clear the in-memory pages.
        documentStorage.deleteDocument(uuid)
    }


    /**
     *  [setDocumentImageSizeLimit] sets the value and reprocesses all the pages.
     *
     *  @param value the new document image size limit. x, y dimension.
     */
    fun setDocumentImageSizeLimit(value: Int)
    {
        processAndSave { documentData.documentImageSizeLimit = value }

        // reprocess
        pages.forEach { it.reprocess() }
    }

    /**
     *  [setCreationTimestamp] sets the creation timestamp of this document.
     */
    fun setCreationTimestamp(value: Long)
    {
        processAndSave { documentData.creationTimestamp = value }
    }


    /**
     * Copies the stored bytes of [from] to [to] as they are: both files belong to this storage, so
     * an encrypted file stays readable through the same processor.
     */
    private fun FileIOProcessor.copyFile(from: File, to: File) {
        from.copyTo(to, overwrite = true)
    }

    /**
     *   [copyRecursively] same as java.io.file copyRecursively but uses file manager for
     *                     copying specific files when required.
     */
    private fun File.copyRecursively(
        target: File,
        overwrite: Boolean = false,
        plainExtensions: Set<String> = setOf("json"),
        processor: FileIOProcessor,
        onError: (File, IOException) -> OnErrorAction = { _, exception -> throw exception }
    ): Boolean
    {
        // This check is outside the try, so the default onError throws NoSuchFileException to the
        // caller instead of returning false.
        if (!exists()) {
            return onError(this, NoSuchFileException(file = this, reason = "The source file doesn't exist.")) != OnErrorAction.TERMINATE
        }

        return try {
            for (file in walkTopDown().onFail { f, e -> if (onError(f, e) == OnErrorAction.TERMINATE) throw e })
            {
                if (!file.exists())
                {
                    if (onError(file, NoSuchFileException(file = file, reason = "The source file doesn't exist.")) == OnErrorAction.TERMINATE)
                    {
                        return false
                    }
                    continue
                }

                val toFile = File(target, file.toRelativeString(this))
                // A directory landing on an existing directory is merged, not treated as a
                // conflict.
                if (toFile.exists() && !(file.isDirectory && toFile.isDirectory))
                {
                    // Without overwrite, any other existing target is an error. With it, the error
                    // is raised only if deletion fails.
                    val stillExists = if (!overwrite) true
                    else if (toFile.isDirectory) !toFile.deleteRecursively() else !toFile.delete()

                    if (stillExists)
                    {
                        if (onError(toFile, FileAlreadyExistsException(file, toFile, "The destination file already exists.")) == OnErrorAction.TERMINATE)
                        {
                            return false
                        }
                        continue
                    }
                }

                if (file.isDirectory)
                {
                    toFile.mkdirs()
                }
                else if (plainExtensions.contains(file.extension))
                {
                    // plain files are copied directly and checked for completeness
                    if (file.copyTo(toFile, overwrite).length() != file.length())
                    {
                        if (onError(file, IOException("Source file wasn't copied completely, length of destination file differs.")) == OnErrorAction.TERMINATE)
                        {
                            return false
                        }
                    }
                }
                else
                {
                    processor.copyFile(file, toFile)
                }
            }

            true
        } catch (e: IOException) {
            false
        }
    }


    /**
     * [addImagePage] adds image at the end.
     *
     * @returns [Page]
     */
    fun addImagePage(image: Bitmap) = processAndSave {
        val pageData = pageFileStorage.storeBitmap(image, createStorageConfiguration(), documentData.uuid).let { createPage(it) }
        pagesState.value = pages + pageData
        pageData
    }

    /**
     * [addPageFromUri] adds image at the end given as a uri.
     *
     * @returns [Page]
     */
    fun addPageFromUri(imageUri: Uri) = processAndSave {
        val pageData = pageFileStorage.storeUri(imageUri, createStorageConfiguration(), documentData.uuid).let { createPage(it) }
        pagesState.value = pages + pageData
        pageData
    }

    /**
     * [addPageFromBytes] adds image at the end given as bytes.
     *
     * @returns [Page]
     */
    fun addPageFromBytes(image: ByteArray) = processAndSave {
        val pageData = pageFileStorage.storeBytes(image, createStorageConfiguration(), documentData.uuid).let { createPage(it) }
        pagesState.value = pages + pageData
        pageData
    }

    /**
     * [addPage] adds a page to the document.
     *
     * @param position the pageData of the page
     * @return the added page
     */
    private fun addPage(position: PageData) = processAndSave {
        val pageData = createPage(position)
        pagesState.value = pages + pageData
        pageData
    }


    /**
     *   [rename] renames this document to a new uuid.
     */
    fun rename(value: String) { renameTo(value) }


    /**
     * [documentImageSizeLimit] gets the value.
     */
    val documentImageSizeLimit: Int
        get() = documentData.documentImageSizeLimit


    /**
     * [load] loads the document from storage.
     */
    private fun load(createIfNonexistant: Boolean = false): Document?
    {
        val metaDataFile = documentStorage.getMetadataFile(documentData.uuid)
        if (!metaDataFile.exists())
        {
            // A missing metadata file yields null unless creation is requested. In that case the
            // empty document is written out. The constructor ignores the result, so a missing
            // document stays empty.
            return if (createIfNonexistant)
            {
                writeMetadata()
                this
            }
            else
            {
                null
            }
        }

        // documentData is replaced before pages are built, so the pages share the loaded instance,
        // including its uuid and timestamp.
        documentData = JSONObject(metaDataFile.readText()).let { DocumentData(it) }
        pagesState.value = documentData.pages.map { pageData ->
            createPage(pageData)
        }
        return this
    }

    // restrict image to a size (documentImageSizeLimit; the default 0 is no limit)
    private fun createStorageConfiguration(): PageFileStorage.Configuration =
        PageFileStorage.Configuration(documentImageSizeLimit = documentImageSizeLimit)

    /**
     * Each page gets this document's processAndSave and the documentData instance current at
     * creation time.
     */
    private fun createPage(data: PageData) = Page(::processAndSave, documentData, data, fileIOProcessor, pageFileStorage)

    private fun writeMetadata()
    {
        val metadataFile = documentStorage.getMetadataFile(documentData.uuid)

        if (metadataFile.exists())
        {
            metadataFile.delete()
        }

        metadataFile.parentFile.mkdirs()

        // Syncs the page list into documentData right before serializing, and recomputes the pdf
        // and tiff paths from the current uuid so they follow a rename.
        documentData.pages = pages.map { it.toPageData() }
        documentData.pdfURI = pdfUri.path ?: ""
        documentData.tiffURI = tiffUri.path ?: ""
        val json = documentData.toJson().toString().toByteArray()

        metadataFile.writeBytes(json)
    }


    companion object {

        @JvmStatic
        val defaultSizeLimit: Int = 0

        /**
         * Lives in the companion, so one lock is shared by every Document instance and only one
         * guarded operation runs at a time across all documents.
         */
        private val mutex = Mutex()
    }

    /**
     *   [createWithRandomUuid] creates a new document with a new random uuid.
     *               @returns new document instance.
     */
    fun createWithRandomUuid(): Document
    {
        var newUuid = UUID.randomUUID().toString();

        // Retries with another uuid until no folder exists, then copies without overwrite.
        if (documentStorage.getDocumentFolder(newUuid).exists())
        {
            return createWithRandomUuid()
        }

        return copyToUuid(newUuid, false);
    }


    /**
     * [toJson] returns the metadata for the document (includes page metadata).
     *
     * @return json metadata
     */
    fun toJson(): String { return runBlocking { documentData.toJson() }.toString() }


    /**
     *   [reorderPages] reorders the pages in the document given a list of page ids.
     *
     *                  @precondition: number of page ids must be equal to the number of pages in the document.
     */
    fun reorderPages(pageIds: List<String>) {
        // Only the count is checked, so duplicate ids are not rejected. For example, [a,a,b] on
        // [a,b,c] passes and yields two entries for a. This runs outside the lock and does not
        // write metadata.
        if (pageIds.size != pages.size) {
            throw IllegalStateException("The number of page ids must be equal to the number of pages.")
        }
        val newPages = pageIds.map { id ->
            pages.firstOrNull { it.uuid == id } ?: throw IllegalArgumentException("Page with id $id not found.")
        }
        pagesState.value = newPages
    }

    // runs the action under the document lock and writes the metadata afterwards
    private fun<T> processAndSave(action: () -> T): T = runBlocking {
        action().also {
            writeMetadata()
        }
    }

    /**
     * Shadows kotlinx runBlocking so every caller also holds the mutex. Mutex is not reentrant, so
     * an action run here must never call processAndSave, save, reload or toJson on any Document,
     * or the thread blocks forever.
     */
    private fun<T> runBlocking(action: () -> T): T = kotlinx.coroutines.runBlocking { mutex.withLock { action() } }
}
