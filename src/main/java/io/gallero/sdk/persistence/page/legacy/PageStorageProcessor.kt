/*
 * Turns a bitmap or encoded image bytes into a stored page, in a new directory named by a random
 * UUID. The image may first be rotated and scaled. The original is then saved with an optional
 * preview. When asked, document detection runs, the image is cropped to the detected polygon and
 * size-limited, and document images and previews are saved. All writes go through the inherited
 * saveImpl, and the returned Page records the id, polygon, detection status, size limit and image
 * source. The two delete methods remove one page directory or the whole storage directory and log
 * IO failures instead of throwing them.
 */
package io.gallero.sdk.persistence.page.legacy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import io.gallero.page.PageImageSource
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentDetectionStatus.ERROR_NOTHING_DETECTED
import io.gallero.sdk.document.DocumentDetectionStatus.ERROR_TOO_DARK
import io.gallero.sdk.document.DocumentDetectionStatus.ERROR_TOO_NOISY
import io.gallero.sdk.document.DocumentScanner
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isDefault
import io.gallero.sdk.util.bitmap.BitmapUtils
import java.io.IOException
import java.io.Serializable
import java.util.UUID
import kotlin.math.max
import imageio.ImageFileIOProcessor
import settings.PageStorageSettings
import storage.PageStorage
import factory.DefaultFactory

@Deprecated(value = "Use new Document API instead.")
open class PageStorageProcessor(
    private val documentScanner: DocumentScanner,
    val pageStorage: PageStorage,
    private val pageStorageSettings: PageStorageSettings,
    private val imageFileIOProcessor: ImageFileIOProcessor
) : io.gallero.sdk.persistence.page.PageStorageProcessor(pageStorageSettings, imageFileIOProcessor) {

    /**
     * Defaults create an original preview but no document image. A size limit of Int.MAX_VALUE in
     * either dimension turns off document scaling. Only an imageOrientation above zero is applied,
     * as a rotation in degrees.
     */
    @Deprecated(value = "Use new Document API instead.")
    data class Configuration(
        val createPreview: Boolean = true,
        val createDocument: Boolean = false,
        val documentImageSizeLimit: Size = Size(Int.MAX_VALUE, Int.MAX_VALUE),
        val imageScale: Float = 1f,
        val imageOrientation: Int = 0,
        val requiredAspectRatios: List<AspectRatio> = ArrayList(),
        val pageImageSource: PageImageSource = PageImageSource.UNDEFINED
    ) {
        companion object {
            @DefaultFactory
            @JvmStatic
            fun createDefault(): Configuration = Configuration()
        }

        /**
         * Each dimension defaults to Int.MAX_VALUE, which createPageInStorage reads as no limit.
         */
        data class Size(val width: Int = Int.MAX_VALUE, val height: Int = Int.MAX_VALUE) : Serializable
    }

    /**
     * Throws IOException when the page directory cannot be created. Returns a bare Page() when
     * cropping yields no bitmap, after the original and its preview have already been written.
     * Bitmaps created here are recycled, but srcImage never is.
     */
    fun createPageInStorage(srcImage: Bitmap, config: Configuration, pageStorage: PageStorage): Page {
        var image = srcImage
        val pageId = UUID.randomUUID().toString()

        pageStorage.getPageDirectory(pageId).apply {
            if (!exists() && !mkdirs()) throw IOException("Couldn't create dir")
        }

        // The rotation is about the image centre and the scale is applied after it. For example, a
        // scale of 0.5 on a 4000x3000 image gives 2000x1500.
        if (config.imageOrientation > 0 || config.imageScale != 1f) {
            Matrix().apply {
                if (config.imageOrientation > 0) {
                    setRotate(
                        config.imageOrientation.toFloat(),
                        image.width / 2f,
                        image.height / 2f
                    )
                }
                if (config.imageScale != 1f) {
                    postScale(config.imageScale, config.imageScale)
                }
                image = Bitmap.createBitmap(
                    srcImage,
                    0,
                    0,
                    srcImage.width,
                    srcImage.height,
                    this,
                    false
                )
            }
        }
        saveImpl(pageStorage.getOriginalImageFile(pageId), image)

        if (config.createPreview) {
            // The longer side is fitted to the preview maximum. With a maximum of 1024, a
            // 4000x3000 image gives scale 0.256 and a 1024x768 preview. Images smaller than the
            // maximum are scaled up.
            val scale: Double =
                pageStorageSettings.getPreviewMaxSize()
                    .toDouble() / max(image.height, image.width)
            val previewBitmap = Bitmap.createScaledBitmap(
                image,
                (image.width * scale).toInt(),
                (image.height * scale).toInt(),
                false
            )
            saveImpl(pageStorage.getOriginalImagePreviewFile(pageId), previewBitmap)
            // This check keeps the caller's bitmap and the working image from being recycled.
            if (previewBitmap != srcImage && previewBitmap != image) previewBitmap.recycle()
        }

        var polygon: List<PointF> = PolygonHelper.fullPolygon
        var detectionStatus: DocumentDetectionStatus = ERROR_NOTHING_DETECTED

        //create the document
        if (config.createDocument) {
            // The copied parameters with the new aspect ratios are assigned back to the shared
            // scanner, so they stay in effect for its later scans.
            documentScanner.parameters = documentScanner.copyCurrentConfiguration().parameters.apply {
                aspectRatios = config.requiredAspectRatios
            }
            val result = documentScanner.scanFromBitmap(image)
            // A null scan result counts as nothing detected.
            detectionStatus = result?.status ?: ERROR_NOTHING_DETECTED
            // On a failed detection the full polygon is kept
            if (detectionStatus !== ERROR_NOTHING_DETECTED
                && detectionStatus !== ERROR_TOO_DARK
                && detectionStatus !== ERROR_TOO_NOISY
            ) {
                // A result without points leaves an empty polygon, and the crop below is then
                // skipped.
                polygon = result?.pointsNormalized ?: emptyList()
            }
            // Cropping happens only for a real, non-default polygon. Otherwise the rotated and
            // scaled image is used as the document.
            val cropped = if (polygon.isNotEmpty() && !polygon.isDefault())
                ImageProcessor(image).crop(polygon).processedBitmap() ?: return Page() else image

            // Scaling needs both limits to be set. A limit on one side alone is ignored.
            val documentBitmap =
                if (config.documentImageSizeLimit.height == Int.MAX_VALUE || config.documentImageSizeLimit.width == Int.MAX_VALUE)
                    cropped else
                    BitmapUtils.scaleIfNeeded(cropped, config.documentImageSizeLimit.width, config.documentImageSizeLimit.height)

            // At creation the filtered and unfiltered document files hold the same bitmap.
            saveImpl(pageStorage.getDocumentImageFile(pageId), documentBitmap)
            saveImpl(pageStorage.getUnfilteredDocumentImageFile(pageId), documentBitmap)

            if (config.createPreview) {
                // Uses the same longest-side fit as the original preview, applied to the cropped
                // and limited document bitmap.
                val scale = pageStorageSettings.getPreviewMaxSize().toDouble() / max(
                    documentBitmap.height,
                    documentBitmap.width
                )
                val docPreviewBitmap = Bitmap.createScaledBitmap(
                    documentBitmap,
                    (documentBitmap.width * scale).toInt(),
                    (documentBitmap.height * scale).toInt(),
                    false
                )

                saveImpl(pageStorage.getDocumentImagePreviewFile(pageId), docPreviewBitmap)
                saveImpl(pageStorage.getUnfilteredDocumentImagePreviewFile(pageId), docPreviewBitmap)
                if (docPreviewBitmap != srcImage) docPreviewBitmap.recycle()
            }

            // These recycles run only on the document path. Without a document, a rotated or
            // scaled working image is not recycled here.
            if (documentBitmap != srcImage) documentBitmap.recycle()
            if (cropped != srcImage) cropped.recycle()
            if (image != srcImage) image.recycle()
        }

        // Without document creation, the page keeps the full polygon and ERROR_NOTHING_DETECTED.
        return Page(
            pageId,
            polygon,
            detectionStatus,
            documentImageSizeLimit = Page.Size(
                config.documentImageSizeLimit.width,
                config.documentImageSizeLimit.height
            ),
            pageImageSource = config.pageImageSource
        )
    }

    /**
     * Stores the page in this processor's own pageStorage rather than a caller-supplied one.
     */
    fun createPageFromBitmap(srcImage: Bitmap, config: Configuration): Page {
        return createPageInStorage(srcImage, config, pageStorage)
    }

    fun createPageFromBytes(srcImage: ByteArray, config: Configuration): Page {
        // Decodes with default options. Bytes that cannot be decoded make !! throw a
        // NullPointerException before any directory is created.
        val bitmap = BitmapFactory.decodeByteArray(srcImage, 0, srcImage.size, BitmapFactory.Options())!!
        val page = createPageInStorage(bitmap, config, pageStorage)
        // The decoded bitmap never reaches the caller, so it is recycled once the page has been
        // stored.
        bitmap.recycle()
        return page
    }

    /**
     * Does nothing when the storage directory is missing or is not a directory. A failed recursive
     * delete is logged, not thrown.
     */
    fun deleteStorageDirectory() {
        try {
            pageStorage.getStorageDirectory().apply {
                if (exists() && isDirectory) {
                    if (!deleteRecursively()) throw IOException("Couldn't delete")
                }
            }
        } catch (e: IOException) {
            logger.logException(e)
        }
    }

    /**
     * Removes only the directory named by the page id. A page directory that is missing is
     * silently skipped.
     */
    fun deletePage(page: Page) {
        try {
            pageStorage.getPageDirectory(page.pageId).apply {
                if (exists() && isDirectory) {
                    if (!deleteRecursively()) throw IOException("Couldn't delete")
                }
            }
        } catch (e: IOException) {
            logger.logException(e)
        }
    }

}
