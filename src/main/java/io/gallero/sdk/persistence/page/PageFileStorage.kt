package io.gallero.sdk.persistence.page

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import appcontext.ContextProvider
import io.gallero.page.PageData
import io.gallero.page.PageImageSource
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import storage.DocumentStorage
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The image files of the pages of the document API's documents, read and written through
 * [fileIOProcessor] (so they are encrypted when the SDK's file encryption is on). Each page has a
 * folder (see [PathProvider]) with its [PageFileType] images as JPEG and a preview of the document
 * image whose longest side is [previewSize].
 */
class PageFileStorage(
    val documentStorage: DocumentStorage,
    val fileIOProcessor: FileIOProcessor,
    val previewSize: Int = 600,
    val jpegQuality: Int = 90,
) {
    /**
     * How a new page's images are stored: [documentImageSizeLimit] bounds the longest side of the
     * document image (0: no limit; the original is kept as it is) and [pageImageSource] says how
     * the image was taken.
     */
    data class Configuration(
        val documentImageSizeLimit: Int = 0,
        val pageImageSource: PageImageSource = PageImageSource.UNDEFINED,
    )

    /** The folders of the pages. */
    class PathProvider(private val documentStorage: DocumentStorage) {
        fun getPageFolder(pageUuid: String, documentUuid: String): File =
            File(documentStorage.getPagesFolder(documentUuid), pageUuid)
    }

    private val pathProvider = PathProvider(documentStorage)

    fun getPathProvider(): PathProvider = pathProvider

    fun getPageFile(pageUuid: String, documentUuid: String, type: PageFileType): Uri =
        Uri.fromFile(File(pathProvider.getPageFolder(pageUuid, documentUuid), "${type.fileName}.jpg"))

    fun getPreviewFile(pageUuid: String, documentUuid: String, type: PageFileType): Uri =
        Uri.fromFile(File(pathProvider.getPageFolder(pageUuid, documentUuid), "${type.fileName}_preview.jpg"))

    /**
     * Stores [image] as the original of a new page of the document [documentUuid]; its document
     * image is the whole original (no polygon yet), within the configured size limit.
     */
    @Throws(IOException::class)
    fun storeBitmap(image: Bitmap, configuration: Configuration, documentUuid: String): PageData {
        val pageUuid = UUID.randomUUID().toString()
        pathProvider.getPageFolder(pageUuid, documentUuid).mkdirs()
        val original = getPageFile(pageUuid, documentUuid, PageFileType.ORIGINAL)
        writeBitmap(image, original)
        val pageData = PageData(
            uuid = pageUuid,
            source = configuration.pageImageSource,
            originalImageURI = original.path!!,
        )
        writeDocumentImages(pageData, image, documentUuid, configuration.documentImageSizeLimit)
        return pageData
    }

    @Throws(IOException::class)
    fun storeBytes(image: ByteArray, configuration: Configuration, documentUuid: String): PageData {
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
            ?: throw IOException("The bytes are no image")
        return storeBitmap(bitmap, configuration, documentUuid)
    }

    /** Stores the image at [imageUri] (a file, or content the app's content resolver opens). */
    @Throws(IOException::class)
    fun storeUri(imageUri: Uri, configuration: Configuration, documentUuid: String): PageData {
        val bitmap = openUri(imageUri).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("No image at $imageUri")
        return storeBitmap(bitmap, configuration, documentUuid)
    }

    /**
     * Writes [documentImage] (the original cropped to the page's polygon) as the page's unfiltered
     * and filtered document image (the filters are the maker's native image processing: the
     * stand-in keeps the image as it is) and its preview, bounded by [sizeLimit], and points
     * [pageData] at them.
     */
    @Throws(IOException::class)
    fun writeDocumentImages(pageData: PageData, documentImage: Bitmap, documentUuid: String, sizeLimit: Int) {
        val limited = documentImage.scaledToLongestSide(sizeLimit, onlyDown = true)
        val unfiltered = getPageFile(pageData.uuid, documentUuid, PageFileType.UNFILTERED_DOCUMENT)
        val document = getPageFile(pageData.uuid, documentUuid, PageFileType.DOCUMENT)
        val preview = getPreviewFile(pageData.uuid, documentUuid, PageFileType.DOCUMENT)
        writeBitmap(limited, unfiltered)
        writeBitmap(limited, document)
        writeBitmap(limited.scaledToLongestSide(previewSize, onlyDown = true), preview)
        pageData.unfilteredDocumentImageURI = unfiltered.path
        pageData.documentImageURI = document.path
        pageData.documentImagePreviewURI = preview.path
    }

    @Throws(IOException::class)
    fun writeBitmap(bitmap: Bitmap, uri: Uri) {
        val file = File(uri.path!!)
        file.parentFile?.mkdirs()
        fileIOProcessor.openOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, it) }
    }

    /** The image stored at [path] (a file path), or null when there is none. */
    fun readBitmap(path: String?, options: BitmapFactory.Options? = null): Bitmap? {
        val file = path?.let { File(it) }?.takeIf { it.exists() } ?: return null
        return runCatching { fileIOProcessor.loadBitmap(file, options) }.getOrNull()
    }

    /** Deletes the page's folder; true when nothing of it is left. */
    fun deletePage(pageUuid: String, documentUuid: String): Boolean =
        pathProvider.getPageFolder(pageUuid, documentUuid).let { !it.exists() || it.deleteRecursively() }

    fun deleteAllPages(documentUuid: String): Boolean =
        documentStorage.getPagesFolder(documentUuid).let { !it.exists() || it.deleteRecursively() }

    private fun openUri(uri: Uri): InputStream =
        if (uri.scheme == null || uri.scheme == "file") {
            File(uri.path!!).inputStream()
        } else {
            val context = ContextProvider.getContext() ?: throw IOException("No context to open $uri")
            context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        }
}

/**
 * This bitmap scaled so that its longest side is [size] (unchanged when [size] is 0 or less, or,
 * with [onlyDown], when it is already smaller).
 */
internal fun Bitmap.scaledToLongestSide(size: Int, onlyDown: Boolean): Bitmap {
    val longest = max(width, height)
    if (size <= 0 || longest <= 0 || longest == size || (onlyDown && longest < size)) return this
    val factor = size.toDouble() / longest
    return Bitmap.createScaledBitmap(
        this,
        (width * factor).roundToInt().coerceAtLeast(1),
        (height * factor).roundToInt().coerceAtLeast(1),
        true,
    )
}
