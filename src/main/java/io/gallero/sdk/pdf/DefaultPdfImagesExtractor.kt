/*
 * Converts each page of a PDF into an image file and returns the file URIs in page order.
 * imageUrlsFromPdf opens the file with PdfRenderer. For each page it sizes a bitmap with
 * scaledPageSize, draws into it with renderPage and writes it through the FileIOProcessor under a
 * name from buildFileName. The cancel callback is checked before every page. On cancellation the
 * method deletes the images already written and throws rather than returning a partial list.
 */
package io.gallero.sdk.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.exceptions.docprocessing.PdfImportException
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File
import java.io.IOException
import java.util.Locale

open class DefaultPdfImagesExtractor(val fileIOProcessor: FileIOProcessor) : PdfImagesExtractor {

    @Throws(IOException::class, OperationCancelledException::class)
    override fun imageUrlsFromPdf(
        pdfFile: File,
        outputDir: File,
        prefix: String,
        compression: Bitmap.CompressFormat,
        outputQuality: Int,
        scale: Float,
        bitmapConfig: Bitmap.Config,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?
    ): List<Uri> {
        val imagesFiles = mutableListOf<Uri>()
        try {
            val fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            // If the renderer constructor fails, the descriptor is closed here and the exception
            // rethrown. Once a PdfRenderer is constructed it owns the descriptor and closes it in
            // close().
            val pdfRenderer = try {
                PdfRenderer(fileDescriptor)
            } catch (e: Exception) {
                fileDescriptor.close()
                throw e
            }
            try {
            val pageCount = pdfRenderer.pageCount
            var i = 0

            // Cancellation is checked only before each page, so a page already being rendered is
            // finished. A PDF with zero pages skips the loop and yields an empty list.
            while (i < pageCount && (cancelCallback == null || cancelCallback.isCanceled == false)) {
                // PdfRenderer allows only one open page at a time, so each page must be closed in
                // the finally below before the next openPage.
                val page = pdfRenderer.openPage(i)
                val imageFile = try {
                    val pageDimensions = scaledPageSize(scale, page)
                    val bitmap = renderPage(pageDimensions.first, pageDimensions.second, bitmapConfig, page)
                    try {
                        saveBitmap(fileIOProcessor, prefix, i, compression, outputDir, bitmap, outputQuality)
                    } finally {
                        bitmap.recycle()
                    }
                } finally {
                    page.close()
                }

                imagesFiles.add(Uri.fromFile(imageFile))
                // The index reported here is zero-based, while saved file names start at 1.
                progressCallback?.onPageProcessed(i, pdfRenderer.pageCount)

                i++
            }

            } finally {
                pdfRenderer.close()
            }

        } catch (e: IOException) {
            // Only IOException is wrapped as PdfImportException; other exceptions propagate
            // unchanged.
            throw PdfImportException(e.message ?: "Error while converting pdf to images")
        }

        // This also runs when cancellation arrives after the last page, so a fully converted PDF
        // is still discarded.
        if (cancelCallback != null && cancelCallback.isCanceled) {
            imagesFiles.forEach {
                File(it.path.toString()).delete()
            }
            imagesFiles.clear()
            throw OperationCancelledException()
        }

        return imagesFiles
    }

    fun renderPage(
        scaledHeight: Int,
        scaledWidth: Int,
        bitmapConfig: Bitmap.Config,
        page: PdfRenderer.Page
    ): Bitmap {
        // Despite the parameter names, the first argument is the width (page width times scale)
        // and the second is the height, matching the order Bitmap.createBitmap expects.
        val bitmap = Bitmap.createBitmap(scaledHeight, scaledWidth, bitmapConfig)
        // Fills the bitmap with white so that transparent areas of the page render as white rather
        // than as transparent pixels.
        bitmap.eraseColor(Color.WHITE)
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        return bitmap
    }

    fun scaledPageSize(scale: Float, page: PdfRenderer.Page): Pair<Int, Int> {
        // Example: a 612 by 792 page at scale 2.0 yields (1224, 1584), and toInt truncates any
        // fraction. The first element comes from the page width.
        val scaledHeight = (page.width * scale).toInt()
        val scaledWidth = (page.height * scale).toInt()
        return Pair(scaledHeight, scaledWidth)
    }

    fun buildFileName(prefix: String, index: Int, format: Bitmap.CompressFormat): String {
        // Example: prefix "scan", index 1 and JPEG give "scan_1.jpeg".
        return "${prefix}_$index.${format.name.lowercase(Locale.ROOT)}"
    }

    private fun saveBitmap(processor: FileIOProcessor, prefix: String, index: Int, format: Bitmap.CompressFormat, outputDirectory: File, bitmap: Bitmap, quality: Int): File {
        // Adding 1 makes file names one-based, so page 0 is saved as prefix_1.
        val name = buildFileName(prefix, index + 1, format)
        val file = outputDirectory.resolve(name)
        // Written through the processor's stream, so the image is encrypted when storage encryption is on.
        processor.openOutputStream(file).use { bitmap.compress(format, quality, it) }
        return file
    }

}
