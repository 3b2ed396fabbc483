/*
 * Wraps a native PDF generator reached through a handle that is created in init and released by
 * dispose, which finalize also calls. Each public method is synchronized on the instance and
 * passes the current handle to the matching external function. The natives start output to a
 * stream or file path, add pages as raw bytes, JPEG bytes, a Bitmap or an image path, and finish
 * with a byte array.
 */
package io.gallero.pdf

import android.graphics.Bitmap
import io.gallero.pdf.model.PdfConfiguration
import java.io.OutputStream

internal class JniPdfGenerator {

    /**
     * Zero means no native object is held; the private setter leaves only this class able to
     * change it.
     */
    var nativePointer: Long = 0
        private set

    init {
        nativePointer = ctor()
    }


    /**
     * The lock and the zero check mean repeated calls, e.g. an explicit dispose followed by
     * finalize, free the native object only once.
     */
    @Synchronized
    fun dispose() {
        if (nativePointer != 0L) {
            dtor(nativePointer)
            // Resetting to zero stops a later dispose from passing an already freed handle to
            // dtor.
            nativePointer = 0
        }
    }

    fun finalize() {
        dispose()
    }

    @Synchronized
    fun beginGeneration(stream: OutputStream, pdfConfig: PdfConfiguration) {
        beginGeneration(nativePointer, stream, pdfConfig)
    }

    @Synchronized
    fun beginGenerationToFilePath(pdfFilePath: String, pdfConfig: PdfConfiguration) {
        beginGenerationToFilePath(nativePointer, pdfFilePath, pdfConfig)
    }

    /**
     * Passes a null path to the same native entry as the overload above.
     */
    @Synchronized
    fun beginGenerationToFilePath(pdfConfig: PdfConfiguration) {
        beginGenerationToFilePath(nativePointer, null, pdfConfig)
    }

    @Synchronized
    fun addPage(image: ByteArray?, width: Int, height: Int, orientation: Int) {
        addPage(nativePointer, image, width, height, orientation)
    }

    @Synchronized
    fun addPageJPEG(image: ByteArray?, orientation: Int) {
        addPageJPEG(nativePointer, image, orientation)
    }

    @Synchronized
    fun addPageBitmap(image: Bitmap?, orientation: Int) {
        addPageBitmap(nativePointer, image, orientation)
    }

    @Synchronized
    fun addPageImagePath(imagePath: String) {
        addPageImagePath(nativePointer, imagePath)
    }

    @Synchronized
    fun endGeneration(): ByteArray? {
        return endGeneration(nativePointer)
    }

    // Native methods; each takes the native generator handle first
    private external fun ctor(): Long

    private external fun dtor(nativePointer: Long)

    private external fun beginGeneration(nativePointer: Long, outputStream: OutputStream, pdfConfig: PdfConfiguration)

    private external fun beginGenerationToFilePath(nativePointer: Long, pdfFile: String?, pdfConfig: PdfConfiguration)

    private external fun addPage(nativePointer: Long, image: ByteArray?, width: Int, height: Int, orientation: Int)

    private external fun addPageJPEG(nativePointer: Long, image: ByteArray?, orientation: Int)

    private external fun addPageBitmap(nativePointer: Long, image: Bitmap?, orientation: Int)

    private external fun addPageImagePath(nativePointer: Long, imagePath: String)

    private external fun endGeneration(nativePointer: Long): ByteArray
}
