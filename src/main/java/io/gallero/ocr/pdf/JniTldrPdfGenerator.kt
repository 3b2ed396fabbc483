/*
 * Drives a native PDF builder that owns its handle directly instead of extending SelfDisposable.
 * ctor creates the handle when the object is built, and every public method is synchronized on the
 * instance and forwards the handle to a private external function. dispose frees the handle once
 * and then zeroes it. Pages come from raw buffers, JPEG bytes, an image path or a Bitmap, each
 * with an optional Page. Output targets a file path, a null path or an OutputStream, and
 * endGeneration returns a nullable byte array.
 */
package io.gallero.ocr.pdf

import android.graphics.Bitmap
import io.gallero.pdf.model.PdfConfiguration
import io.gallero.sdk.ocr.model.Page
import java.io.OutputStream

class JniTldrPdfGenerator {

    /**
     * Set once at construction from ctor and reset to 0 by dispose, with 0 marking an already
     * released handle. JvmField makes it a bare JVM field.
     */
    @JvmField
    var nativeHandle = ctor()

    /**
     * Like every public method here, this is synchronized on the instance, so calls on one
     * generator never overlap. page defaults to null and is forwarded as is.
     */
    @Synchronized
    fun addPage(
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        page: Page? = null
    ): Page? {
        return addPage(nativeHandle, data, width, height, rowBytes, page)
    }

    @Synchronized
    fun addPageJPEG(
        jpegData: ByteArray?,
        targetCodec: Int,
        page: Page? = null
    ): Page? {
        return addPageJPEG(nativeHandle, jpegData, targetCodec, page)
    }

    @Synchronized
    fun addPageImagePath(
        imagePath: String,
        page: Page? = null
    ): Page? {
        return addPageImagePath(nativeHandle, imagePath, page)
    }

    @Synchronized
    fun addPageBitmap(
        bitmap: Bitmap?,
        targetCodec: Int,
        page: Page? = null
    ): Page? {
        return addPageBitmap(nativeHandle, bitmap, targetCodec, page)
    }

    @Synchronized
    fun beginGeneration(pdfConfig: PdfConfiguration) {
        // Uses the same native entry as the path overload but passes a null path.
        beginGenerationToFilePath(nativeHandle, null, pdfConfig)
    }

    @Synchronized
    fun beginGeneration(pdfFilePath: String, pdfConfig: PdfConfiguration) {
        beginGenerationToFilePath(nativeHandle, pdfFilePath, pdfConfig)
    }

    @Synchronized
    fun beginGeneration(stream: OutputStream, pdfConfig: PdfConfiguration) {
        // Streams go to a separate native function rather than the file-path one.
        beginGeneration(nativeHandle, stream, pdfConfig)
    }

    @Synchronized
    fun endGeneration(): ByteArray? {
        // No order against beginGeneration or the addPage calls is checked here. The call is
        // forwarded with whatever handle is current.
        return endGeneration(nativeHandle)
    }

    @Synchronized
    fun dispose() {
        // The zero check makes dispose idempotent: a second call, or the finalizer after an
        // explicit dispose, skips dtor.
        if (nativeHandle != 0L) {
            dtor(nativeHandle)
            nativeHandle = 0L
        }
    }

    /**
     * Kotlin maps a finalize declared this way to the JVM finalizer, so collecting an undisposed
     * generator still reaches dtor through dispose.
     */
    fun finalize() {
        dispose()
    }

    private external fun ctor(): Long

    private external fun dtor(handle: Long)

    /**
     * Private native entry points, each taking the handle first. Their defaulted page parameters
     * never come into play, because the public wrappers always pass page.
     */
    private external fun addPage(
        handle: Long,
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        page: Page? = null
    ): Page?

    private external fun addPageJPEG(
        handle: Long,
        jpegData: ByteArray?,
        targetCodec: Int,
        page: Page? = null
    ): Page?

    private external fun addPageImagePath(
        handle: Long,
        imagePath: String?,
        page: Page? = null
    ): Page?

    private external fun addPageBitmap(
        handle: Long,
        bitmap: Bitmap?,
        targetCodec: Int,
        page: Page? = null
    ): Page?

    private external fun beginGenerationToFilePath(
        handle: Long,
        pdfFilePath: String?,
        pdfConfig: PdfConfiguration
    )

    private external fun beginGeneration(
        handle: Long,
        stream: OutputStream,
        pdfConfig: PdfConfiguration
    )

    private external fun endGeneration(handle: Long): ByteArray?
}
