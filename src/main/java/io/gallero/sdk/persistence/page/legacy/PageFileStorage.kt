package io.gallero.sdk.persistence.page.legacy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.gallero.page.PageImageSource
import io.gallero.sdk.imagefilters.ParametricFilter
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import java.io.File
import java.io.IOException
import storage.PageStorage

/**
 * Page file storage.
 */
@Deprecated("Use new Document API instead.")
open class PageFileStorage(
    @JvmField val storageProcessor: PageStorageProcessor,
    @JvmField val pageStorage: PageStorage,
    @JvmField val fileIOProcessor: FileIOProcessor
) {
    /**
     * Delete all files of a page.
     *
     * @param pageId existing page id
     */
    fun deletePageFiles(pageId: String) {
        pageStorage.getPageFiles(pageId).forEach {
            // The existence check skips files that were never written for this page. The result of
            // delete is ignored, so a file that cannot be removed is left in place without notice.
            if (it.exists()) it.delete()
        }
    }

    /**
     * Save filtered image with a given page id.
     * Note that no image processing is done and therefore it must be done beforehand.
     *
     * @param filteredPreview image with filters applied
     * @param existingPageId existing page id
     * @param parametricFilter filter applied to the image
     */
    fun saveFilteredPreview(
        filteredPreview: Bitmap,
        existingPageId: String,
        parametricFilter: ParametricFilter
    ) {
        val filteredFile = pageStorage.getFilteredFile(existingPageId, parametricFilter)
        storageProcessor.saveBitmap(filteredFile, filteredPreview)
    }

    /**
     * Save filtered image bytes with a given page id.
     * Note that no image processing is done and therefore it must be done beforehand.
     *
     * @param filteredPreview image bytes with filters applied
     * @param existingPageId existing page id
     * @param parametricFilter filter applied to the image
     */
    fun saveFilteredPreviewBytes(
        filteredPreview: ByteArray,
        existingPageId: String,
        parametricFilter: ParametricFilter
    ) {
        val filteredFile = pageStorage.getFilteredFile(existingPageId, parametricFilter)
        storageProcessor.saveBitmapFromBytes(filteredFile, filteredPreview)
    }

    /**
     * Save page image and preview with a given page id.
     * Note that no image processing is done and therefore it must be done beforehand.
     *
     * @param image image to be saved based on @type
     * @param existingPageId existing page id
     * @param type file purpose this image will be saved for
     */
    fun savePageImages(image: Bitmap, existingPageId: String, type: PageFileType) {
        // This when is used as an expression, so it must cover every PageFileType. A new type will
        // not compile until it is mapped here and in the other type-to-file mappings below. Those
        // mappings must stay consistent with each other.
        val imageFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalFile(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentFile(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentFile(existingPageId)
        }
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalPreviewFile(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentPreviewFile(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentPreviewFile(existingPageId)
        }

        // The image and its preview are picked by the same type, so they always belong to the same
        // purpose. Both are derived from the same input bitmap.
        storageProcessor.saveBitmap(imageFile, image)
        storageProcessor.createPreview(previewFile, image)
    }

    /**
     * Save page image and preview bytes with a given page id.
     * Note that no image processing is done and therefore it must be done beforehand.
     *
     * @param image image bytes to be saved based on @type
     * @param existingPageId existing page id
     * @param type file purpose this image will be saved for
     */
    fun savePageImagesBytes(image: ByteArray, existingPageId: String, type: PageFileType) {
        val imageFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalFile(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentFile(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentFile(existingPageId)
        }
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalPreviewFile(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentPreviewFile(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentPreviewFile(existingPageId)
        }

        // The same bytes are passed to both calls, so the preview is derived from the saved image
        // data and not from a decoded Bitmap.
        storageProcessor.saveBitmapFromBytes(imageFile, image)
        storageProcessor.createPreviewFromBytes(previewFile, image)
    }

    /**
     * Creates page from the Bitmap image.
     * This will create the document, unfiltered document and preview.
     *
     * @param image original scanned image
     * @param configuration processing configuration
     *
     * @return created page
     */
    fun createPage(
        image: Bitmap,
        configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.FACTORY.createDefault()
    ): Page {
        return storageProcessor.createPageFromBitmap(image, configuration)
    }

    /**
     * Creates page from the ByteArray image.
     * This will create the document, unfiltered document and preview.
     *
     * @param image original scanned image
     * @param configuration processing configuration
     *
     * @return created page
     */
    fun createPageFromBytes(
        image: ByteArray,
        configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.FACTORY.createDefault()
    ): Page {
        return storageProcessor.createPageFromBytes(image, configuration)
    }

    /**
     * Creates a new page from the Bitmap image file.
     * This will create the document, unfiltered document and preview.
     *
     * @param image original scanned image
     *
     * @return the id of the created page
     */
    fun createPageId(image: Bitmap): String {
        // Uses the default configuration from createPage.
        return createPage(image).pageId
    }

    /**
     * Creates a new page from the Bitmap image file with a specific default source tag ID
     * to initialize the default page source name. This will create the document, unfiltered
     * document and preview.
     *
     * @param image original scanned image
     * @param pageImageSource specific source tag
     *
     * @return the id of the created page
     */
    fun createPageIdWithSource(image: Bitmap, pageImageSource: PageImageSource): String {
        // Only pageImageSource is set here. All other fields come from the Configuration
        // constructor defaults, not from FACTORY.createDefault().
        return createPage(
            image,
            PageStorageProcessor.Configuration(
                pageImageSource = pageImageSource
            )
        ).pageId
    }

    /**
     * Creates a new page from the image bytes.
     * This will create the document, unfiltered document and preview.
     *
     * @param image original scanned image
     *
     * @return the id of the created page
     */
    fun createPageIdFromBytes(image: ByteArray): String {
        // The default configuration is passed explicitly, which gives the same result as relying
        // on createPageFromBytes' default argument.
        return createPageFromBytes(image, PageStorageProcessor.Configuration.FACTORY.createDefault()).pageId
    }

    /**
     * Creates a new page from the image bytes with a specific default source tag ID
     * to initialize the default page source name. This will create the document, unfiltered
     * document and preview.
     *
     * @param image original scanned image
     * @param pageImageSource specific source tag
     *
     * @return the id of the created page
     */
    fun createPageIdFromBytesWithSource(image: ByteArray, pageImageSource: PageImageSource): String {
        // As in createPageIdWithSource, the remaining fields use the Configuration constructor
        // defaults.
        return createPageFromBytes(
            image,
            PageStorageProcessor.Configuration(
                pageImageSource = pageImageSource
            )
        ).pageId
    }


    /**
     * Store filter image for a given page id.
     * This is used for storing the resulting image for a specific filter while image processing is done.
     *
     * @param filteredImage: The resulting filtered image.
     * @param existingPageId: Existing page id.
     * @param parametricFilter: The filter that was applied on the image.
     *
     * @return The resulting filtered image.
     */
    fun storeFilteredImage(
        filteredImage: Bitmap,
        existingPageId: String,
        parametricFilter: ParametricFilter
    ): Bitmap {
        val filteredFile = pageStorage.getFilteredFile(existingPageId, parametricFilter)
        // This writes through createPreview rather than saveBitmap, unlike saveFilteredPreview,
        // yet targets the same filtered file. The bitmap returned is the one createPreview yields,
        // not necessarily the input.
        return storageProcessor.createPreview(filteredFile, filteredImage)
    }

    /**
     * Store filtered image bytes for a given page id.
     * This is used for storing the resulting image for a specific filter while image processing is done.
     *
     * @param filteredImage: The resulting filtered image bytes.
     * @param existingPageId: Existing page id.
     * @param parametricFilter: The filter that was applied on the image.
     *
     * @return The resulting filtered image.
     */
    fun storeFilteredImageBytes(
        filteredImage: ByteArray,
        existingPageId: String,
        parametricFilter: ParametricFilter
    ): Bitmap {
        val filteredFile = pageStorage.getFilteredFile(existingPageId, parametricFilter)
        // This targets the same filtered file as saveFilteredPreviewBytes, but stores the bytes
        // through createPreviewFromBytes.
        return storageProcessor.createPreviewFromBytes(filteredFile, filteredImage)
    }

    /**
     * Get preview image for a specific filter.
     *
     * @param pageId existing page id
     * @param parametricFilter: The filter that was applied on the image.
     * @param options optional BitmapFactory.Options that can control downsampling during the loading process
     *
     * @return The resulting filtered image or null.
     */
    fun getFilteredPreviewImage(
        pageId: String,
        parametricFilter: ParametricFilter,
        options: BitmapFactory.Options? = null
    ): Bitmap? {
        // The filtered file path is chosen by both page id and filter, so each filter keeps its
        // own file per page.
        return fileIOProcessor.loadBitmap(pageStorage.getFilteredFile(pageId, parametricFilter), options)
    }

    /**
     * Get image file location Uri for a given page with all the applied filters.
     *
     * @param pageId existing page id
     * @param parametricFilter: The filter that was applied on the image.
     *
     * @return File location Uri
     */
    fun getPageUri(pageId: String, parametricFilter: ParametricFilter): Uri {
        // The Uri is built from the path alone. The file is not checked for existence and may not
        // have been written yet.
        return Uri.fromFile(pageStorage.getFilteredFile(pageId, parametricFilter))
    }

    /**
     * Get bitmap from an image file.
     *
     * @param imageFile input image
     * @param options optional BitmapFactory.Options that can control downsampling during the loading process
     *
     * @return Bitmap image
     */
    fun getImageFromFile(imageFile: File, options: BitmapFactory.Options? = null): Bitmap? {
        return fileIOProcessor.loadBitmap(imageFile, options)
    }

    /**
     * Get an image from an existing page.
     *
     * @param pageId existing page id
     * @param type image file purpose
     * @param options optional BitmapFactory.Options that can control downsampling during the loading process
     *
     * @return Bitmap image
     */
    fun getImage(pageId: String, type: PageFileType, options: BitmapFactory.Options? = null): Bitmap? {
        val imageFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalFile(pageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentFile(pageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentFile(pageId)
        }
        // The full-size file for the given type is loaded. Downsampling, if any, is controlled
        // only by options.
        return fileIOProcessor.loadBitmap(imageFile, options)
    }

    /**
     * Get an image from an existing page as a Uri.
     *
     * @param pageId existing page id
     * @param type image file purpose
     *
     * @return Uri image
     */
    fun getImageUri(pageId: String, type: PageFileType): Uri {
        val imageFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalFile(pageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentFile(pageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentFile(pageId)
        }
        // Only the path is converted. Whether the file exists is not checked.
        return Uri.fromFile(imageFile)
    }

    /**
     * Get a preview from an existing page.
     *
     * @param pageId existing page id
     * @param type image file purpose
     * @param options optional BitmapFactory.Options that can control downsampling during the loading process
     *
     * @return Bitmap image
     */
    fun getPreviewImage(pageId: String, type: PageFileType, options: BitmapFactory.Options? = null): Bitmap? {
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalPreviewFile(pageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentPreviewFile(pageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentPreviewFile(pageId)
        }
        // The preview file for the given type is read, not the full-size image.
        return fileIOProcessor.loadBitmap(previewFile, options)
    }

    /**
     * Get a preview from an existing page as a Uri.
     *
     * @param pageId existing page id
     * @param type image file purpose
     *
     * @return Uri image
     */
    fun getPreviewUri(pageId: String, type: PageFileType): Uri {
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalPreviewFile(pageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentPreviewFile(pageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentPreviewFile(pageId)
        }
        return Uri.fromFile(previewFile)
    }

    /**
     * Returns list of all page ids that the page storage holds.
     *
     * @return list of all page ids
     */
    @Throws(IOException::class)
    fun getPageIds(): List<String> {
        // Failures from the page storage propagate as IOException, as declared.
        return pageStorage.getPageIds()
    }

    /**
     * Delete a whole page folder with a given page id.
     *
     * @param pageId existing page id
     *
     * @return true if deletion was successful
     */
    fun deletePageDirectory(pageId: String): Boolean {
        val pageDir = pageStorage.getPageDirectory(pageId)
        // A missing page directory counts as already deleted and returns true. Otherwise the
        // result is that of deleteRecursively, which is false if any file or subfolder could not
        // be removed, and then part of the page may remain.
        if (!pageDir.exists()) return true
        return pageDir.deleteRecursively()
    }

    /**
     * Delete a page folders with the given page ids.
     *
     * @param pageIds list of page ids that should be deleted
     */
    fun deletePages(pageIds: List<String>) {
        val storageDirectory = pageStorage.getStorageDirectory()
        if (!storageDirectory.exists()) return
        // listFiles returns null when the directory cannot be read or is not a directory. That
        // case is treated as nothing to delete.
        val list = storageDirectory.listFiles() ?: return
        // Entries are matched by file name against the given ids, so each page folder is expected
        // to be named after its page id. Ids with no matching entry are ignored, and an empty list
        // deletes nothing.
        val filteredList = list.filter { pageIds.contains(it.name) }
        filteredList.forEach { it.deleteRecursively() }
    }

    /**
     * Delete all the page folders.
     *
     * @return true if deletion was successful
     */
    fun deleteAllPages(): Boolean {
        val storageDirectory = pageStorage.getStorageDirectory()
        // As with a single page, a missing storage directory counts as success. Otherwise all
        // pages are removed together with the storage directory itself.
        if (!storageDirectory.exists()) return true
        return storageDirectory.deleteRecursively()
    }

    /**
     * Delete page folders except for the given page ids.
     *
     * @param pageIds list of page ids that wil not be deleted
     */
    fun deletePagesExcept(pageIds: List<String>) {
        // With no existence check here, a missing storage directory makes listFiles return null
        // and the method returns early. With an empty pageIds list, every entry in the storage
        // directory is selected for deletion.
        val list = pageStorage.getStorageDirectory().listFiles() ?: return
        val filteredList = list.filterNot { pageIds.contains(it.name) }
        filteredList.forEach { it.deleteRecursively() }
    }
}
