/*
 * Stand-in for the TIFF writer of the SDK's native core (libgallerosdk, not available): the
 * native methods of io.gallero.tiff.JniTiffGenerator (stubs/c/gallerosdk/tiff.c) hand every call
 * on to this object, which writes a multi-page TIFF with the JDK's TIFF plugin for
 * javax.imageio: one page per image, compressed as TiffGeneratorParameters says, at its DPI.
 * Binarization turns a page black and white (threshold at mid grey); the CCITT compressions
 * always binarize, since they hold only black and white. The "native pointer" is the handle of
 * one TIFF in progress.
 */
package io.gallero.tiff

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import io.gallero.sdk.tiff.model.Binarization
import io.gallero.sdk.tiff.model.CompressionMode
import io.gallero.sdk.tiff.model.TiffGeneratorParameters
import io.gallero.sdk.tiff.model.UserField
import io.gallero.sdk.tiff.model.UserFieldDoubleValue
import io.gallero.sdk.tiff.model.UserFieldIntValue
import io.gallero.sdk.tiff.model.UserFieldStringValue
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import javax.imageio.plugins.tiff.BaselineTIFFTagSet
import javax.imageio.plugins.tiff.TIFFDirectory
import javax.imageio.plugins.tiff.TIFFField
import javax.imageio.plugins.tiff.TIFFTag

object TiffWriterEngine {

    private class Generation(val parameters: TiffGeneratorParameters, val file: File?) {
        val pages = mutableListOf<BufferedImage>()
    }

    private val nextHandle = AtomicLong(1)
    private val generators: MutableMap<Long, Generation?> = Collections.synchronizedMap(HashMap())

    @JvmStatic
    fun create(): Long = nextHandle.getAndIncrement().also { generators[it] = null }

    @JvmStatic
    fun destroy(handle: Long) {
        generators.remove(handle)
    }

    @JvmStatic
    fun beginToFile(handle: Long, path: String, parameters: TiffGeneratorParameters): Boolean {
        if (!generators.containsKey(handle)) return false
        generators[handle] = Generation(parameters.clone(), File(path))
        return true
    }

    @JvmStatic
    fun beginToBuffer(handle: Long, parameters: TiffGeneratorParameters): Boolean {
        if (!generators.containsKey(handle)) return false
        generators[handle] = Generation(parameters.clone(), null)
        return true
    }

    /** Adds a page from an NV21 frame: its luma plane, turned by [rotation] degrees. */
    @JvmStatic
    fun addNv21(handle: Long, nv21: ByteArray, width: Int, height: Int, rotation: Int, binarization: Binarization): Boolean {
        val generation = generators[handle] ?: return false
        val grey = BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val luma = nv21[y * width + x].toInt() and 0xFF
                grey.raster.setSample(x, y, 0, luma)
            }
        }
        generation.pages += prepare(generation, rotate(grey, rotation), binarization)
        return true
    }

    @JvmStatic
    fun addFile(handle: Long, path: String, binarization: Binarization): Boolean {
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        return addBitmap(handle, bitmap, 0, binarization)
    }

    @JvmStatic
    fun addEncoded(handle: Long, image: ByteArray, rotation: Int, binarization: Binarization): Boolean {
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size) ?: return false
        return addBitmap(handle, bitmap, rotation, binarization)
    }

    @JvmStatic
    fun addBitmap(handle: Long, bitmap: Bitmap, rotation: Int, binarization: Binarization): Boolean {
        val generation = generators[handle] ?: return false
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        generation.pages += prepare(generation, rotate(image, rotation), binarization)
        return true
    }

    @JvmStatic
    fun endToFile(handle: Long): Boolean {
        val generation = generators.put(handle, null) ?: return false
        val file = generation.file ?: return false
        file.outputStream().use { write(generation, it) }
        return true
    }

    @JvmStatic
    fun endToBuffer(handle: Long): ByteArray? {
        val generation = generators.put(handle, null) ?: return null
        return ByteArrayOutputStream().also { write(generation, it) }.toByteArray()
    }

    private fun prepare(generation: Generation, image: BufferedImage, binarization: Binarization): BufferedImage {
        val binarize = when (binarization) {
            Binarization.DISABLED -> false
            Binarization.ENABLED -> true
            Binarization.ENABLED_IF_BINARIZATION_FILTER_SET -> generation.parameters.binarizationFilter != null
        } || generation.parameters.compression in CCITT
        if (!binarize) return image
        val binary = BufferedImage(image.width, image.height, BufferedImage.TYPE_BYTE_BINARY)
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                val rgb = image.getRGB(x, y)
                val grey = (Color.red(rgb) * 299 + Color.green(rgb) * 587 + Color.blue(rgb) * 114) / 1000
                binary.raster.setSample(x, y, 0, if (grey >= 128) 1 else 0)
            }
        }
        return binary
    }

    private fun rotate(image: BufferedImage, degrees: Int): BufferedImage {
        val turns = Math.floorMod(degrees, 360) / 90
        if (turns == 0) return image
        val width = if (turns % 2 == 0) image.width else image.height
        val height = if (turns % 2 == 0) image.height else image.width
        val rotated = BufferedImage(width, height, image.type)
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                val (tx, ty) = when (turns) {
                    1 -> (image.height - 1 - y) to x
                    2 -> (image.width - 1 - x) to (image.height - 1 - y)
                    else -> y to (image.width - 1 - x)
                }
                rotated.setRGB(tx, ty, image.getRGB(x, y))
            }
        }
        return rotated
    }

    private fun write(generation: Generation, output: java.io.OutputStream) {
        val writer = ImageIO.getImageWritersByFormatName("tiff").next()
        ImageIO.createImageOutputStream(output).use { stream ->
            writer.output = stream
            writer.prepareWriteSequence(null)
            val parameters = generation.parameters
            generation.pages.forEach { page ->
                val param = writer.defaultWriteParam
                compressionType(parameters.compression)?.let { type ->
                    param.compressionMode = ImageWriteParam.MODE_EXPLICIT
                    param.compressionType = type
                    if (parameters.compression == CompressionMode.JPEG) {
                        param.compressionQuality = parameters.jpegQuality / 100f
                    } else if (parameters.compression == CompressionMode.DEFLATE || parameters.compression == CompressionMode.ADOBE_DEFLATE) {
                        param.compressionQuality = 1f - parameters.zipCompressionLevel / 9f
                    }
                } ?: run { param.compressionMode = ImageWriteParam.MODE_DISABLED }
                val metadata = writer.getDefaultImageMetadata(javax.imageio.ImageTypeSpecifier.createFromRenderedImage(page), param)
                val directory = TIFFDirectory.createFromMetadata(metadata)
                val resolution = arrayOf(longArrayOf(parameters.dpi.toLong(), 1L))
                directory.addTIFFField(TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, resolution))
                directory.addTIFFField(TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, resolution))
                directory.addTIFFField(TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT), TIFFTag.TIFF_SHORT, 1, charArrayOf(BaselineTIFFTagSet.RESOLUTION_UNIT_INCH.toChar())))
                parameters.userFields.forEach { field -> directory.addTIFFField(userField(field)) }
                writer.writeToSequence(IIOImage(page, null, directory.asMetadata), param)
            }
            writer.endWriteSequence()
        }
        writer.dispose()
    }

    /** A user field as a TIFF field of its own tag number and type. */
    private fun userField(field: UserField): TIFFField = when (val value = field.value) {
        is UserFieldIntValue -> TIFFField(TIFFTag(field.name, field.tag, 1 shl TIFFTag.TIFF_SLONG), TIFFTag.TIFF_SLONG, 1, intArrayOf(value.value))
        is UserFieldDoubleValue -> TIFFField(TIFFTag(field.name, field.tag, 1 shl TIFFTag.TIFF_DOUBLE), TIFFTag.TIFF_DOUBLE, 1, doubleArrayOf(value.value))
        is UserFieldStringValue -> TIFFField(TIFFTag(field.name, field.tag, 1 shl TIFFTag.TIFF_ASCII), TIFFTag.TIFF_ASCII, 1, arrayOf(value.value))
    }

    private val CCITT = setOf(CompressionMode.CCITTRLE, CompressionMode.CCITTRLEW, CompressionMode.CCITT_T4, CompressionMode.CCITT_T6)

    /** The JDK plugin's name of the compression; null writes the pages uncompressed. */
    private fun compressionType(mode: CompressionMode): String? = when (mode) {
        CompressionMode.NONE -> null
        CompressionMode.CCITTRLE, CompressionMode.CCITTRLEW -> "CCITT RLE"
        CompressionMode.CCITT_T4 -> "CCITT T.4"
        CompressionMode.CCITT_T6 -> "CCITT T.6"
        CompressionMode.LZW -> "LZW"
        CompressionMode.JPEG -> "JPEG"
        CompressionMode.PACKBITS -> "PackBits"
        CompressionMode.DEFLATE -> "ZLib"
        CompressionMode.ADOBE_DEFLATE -> "Deflate"
    }
}
