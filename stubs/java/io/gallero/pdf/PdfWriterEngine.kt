/*
 * Stand-in for the PDF writer of the SDK's native core (libgallerosdk, not available): the native
 * methods of io.gallero.pdf.JniPdfGenerator and io.gallero.ocr.pdf.JniTldrPdfGenerator
 * (stubs/c/gallerosdk/pdf.c) hand every call on to this object, which writes the PDF with
 * OpenPDF (com.github.librepdf:openpdf): one page per image, sized, turned and fitted as the
 * PdfConfiguration says, with its attributes as the document's metadata. The "native pointer" is
 * the handle of one PDF in progress.
 */
package io.gallero.pdf

import android.graphics.Bitmap
import com.lowagie.text.Document
import com.lowagie.text.Image
import com.lowagie.text.Rectangle
import com.lowagie.text.pdf.PdfWriter
import io.gallero.pdf.model.PageDirection
import io.gallero.pdf.model.PageFit
import io.gallero.pdf.model.PageSize
import io.gallero.pdf.model.PdfConfiguration
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import com.lowagie.text.PageSize as PdfPageSize

object PdfWriterEngine {

    private class Generation(
        val configuration: PdfConfiguration,
        val output: OutputStream,
        val buffer: ByteArrayOutputStream?,
    ) {
        val document = Document()
        val writer: PdfWriter = PdfWriter.getInstance(document, output)
        var opened = false
    }

    private val nextHandle = AtomicLong(1)
    private val generators: MutableMap<Long, Generation?> = Collections.synchronizedMap(HashMap())

    @JvmStatic
    fun create(): Long = nextHandle.getAndIncrement().also { generators[it] = null }

    @JvmStatic
    fun destroy(handle: Long) {
        generators.remove(handle)?.let { if (it.opened) it.document.close() }
    }

    /** Starts a PDF written to [stream]. */
    @JvmStatic
    fun beginToStream(handle: Long, stream: OutputStream, configuration: PdfConfiguration) {
        generators[handle] = Generation(configuration.clone(), stream, null)
    }

    /** Starts a PDF written to the file at [path], or to memory (returned by [end]) without one. */
    @JvmStatic
    fun beginToFile(handle: Long, path: String?, configuration: PdfConfiguration) {
        generators[handle] = if (path == null) {
            val buffer = ByteArrayOutputStream()
            Generation(configuration.clone(), buffer, buffer)
        } else {
            Generation(configuration.clone(), FileOutputStream(File(path)), null)
        }
    }

    /** Adds a page from raw RGBA_8888 pixels. */
    @JvmStatic
    fun addRgba(handle: Long, pixels: ByteArray, width: Int, height: Int, orientation: Int) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels))
        addBitmap(handle, bitmap, orientation)
    }

    /** Adds a page from an encoded (JPEG, PNG) image. */
    @JvmStatic
    fun addEncoded(handle: Long, image: ByteArray, orientation: Int) {
        addImage(generation(handle), Image.getInstance(image), orientation)
    }

    @JvmStatic
    fun addBitmap(handle: Long, bitmap: Bitmap, orientation: Int) {
        val generation = generation(handle)
        val jpeg = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, generation.configuration.jpegQuality, jpeg)
        addImage(generation, Image.getInstance(jpeg.toByteArray()), orientation)
    }

    @JvmStatic
    fun addPath(handle: Long, path: String) {
        addImage(generation(handle), Image.getInstance(path), 0)
    }

    /** Ends the PDF; returns its bytes when it was written to memory, else an empty array. */
    @JvmStatic
    fun end(handle: Long): ByteArray {
        val generation = generators.put(handle, null) ?: error("No PDF in progress for $handle")
        if (!generation.opened) {
            generation.document.open()
            generation.document.newPage()
            generation.writer.isPageEmpty = false
        }
        generation.document.close()
        return generation.buffer?.toByteArray() ?: ByteArray(0)
    }

    private fun generation(handle: Long): Generation =
        generators[handle] ?: error("No PDF in progress for $handle")

    private fun addImage(generation: Generation, image: Image, orientation: Int) {
        val configuration = generation.configuration
        image.setRotationDegrees(-orientation.toFloat())
        // The image's size in points at the configured DPI (with its rotation applied).
        val quarterTurned = Math.floorMod(orientation, 180) == 90
        val imageWidth = (if (quarterTurned) image.height else image.width) * 72f / configuration.dpi
        val imageHeight = (if (quarterTurned) image.width else image.height) * 72f / configuration.dpi
        val pageSize = pageRectangle(configuration, imageWidth, imageHeight)
        generation.document.setPageSize(pageSize)
        if (!generation.opened) {
            val attributes = configuration.attributes
            generation.document.addAuthor(attributes.author)
            generation.document.addCreator(attributes.creator)
            generation.document.addTitle(attributes.title)
            generation.document.addSubject(attributes.subject)
            generation.document.addKeywords(attributes.keywords)
            generation.document.setMargins(0f, 0f, 0f, 0f)
            generation.document.open()
            generation.opened = true
        } else {
            generation.document.newPage()
        }
        when (configuration.pageFit) {
            PageFit.FIT_IN -> image.scaleToFit(pageSize.width, pageSize.height)
            PageFit.FILL_IN -> {
                val scale = maxOf(pageSize.width / imageWidth, pageSize.height / imageHeight)
                image.scaleAbsolute(imageWidth * scale, imageHeight * scale)
            }
            PageFit.STRETCH -> image.scaleAbsolute(pageSize.width, pageSize.height)
            PageFit.NONE -> image.scaleAbsolute(imageWidth, imageHeight)
        }
        image.setAbsolutePosition(
            (pageSize.width - image.scaledWidth) / 2f,
            (pageSize.height - image.scaledHeight) / 2f,
        )
        generation.document.add(image)
    }

    private fun pageRectangle(configuration: PdfConfiguration, imageWidth: Float, imageHeight: Float): Rectangle {
        val size = when (configuration.pageSize) {
            PageSize.LETTER -> PdfPageSize.LETTER
            PageSize.LEGAL -> PdfPageSize.LEGAL
            PageSize.A3 -> PdfPageSize.A3
            PageSize.A4 -> PdfPageSize.A4
            PageSize.A5 -> PdfPageSize.A5
            PageSize.B4 -> PdfPageSize.B4
            PageSize.B5 -> PdfPageSize.B5
            PageSize.EXECUTIVE -> PdfPageSize.EXECUTIVE
            PageSize.US4x6 -> Rectangle(288f, 432f)
            PageSize.US4x8 -> Rectangle(288f, 576f)
            PageSize.US5x7 -> Rectangle(360f, 504f)
            PageSize.COMM10 -> Rectangle(297f, 684f)
            PageSize.CUSTOM -> Rectangle(imageWidth, imageHeight)
        }
        val landscape = when (configuration.pageDirection) {
            PageDirection.PORTRAIT -> false
            PageDirection.LANDSCAPE -> true
            PageDirection.AUTO -> imageWidth > imageHeight
        }
        val short = minOf(size.width, size.height)
        val long = maxOf(size.width, size.height)
        return if (landscape) Rectangle(long, short) else Rectangle(short, long)
    }
}
