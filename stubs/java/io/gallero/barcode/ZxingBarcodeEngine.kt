/*
 * Stand-in for the decoding part of the SDK's native barcode scanner (libgallerosdk, not
 * available): the native methods of JniBarcodeScanner (stubs/c/gallerosdk/barcode.c) hand every
 * call on to this object, which decodes with ZXing (com.google.zxing:core). Only the formats that
 * ZXing reads are found; the others of the configuration are ignored.
 */
package io.gallero.barcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PointF
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeFormatUpcEanConfiguration
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import com.google.zxing.BarcodeFormat as ZxingFormat

object ZxingBarcodeEngine {

    private val nextHandle = AtomicLong(1)
    private val scanners = ConcurrentHashMap<Long, BarcodeScannerConfiguration>()

    private val formatMap: Map<BarcodeFormat, ZxingFormat> = mapOf(
        BarcodeFormat.AZTEC to ZxingFormat.AZTEC,
        BarcodeFormat.CODABAR to ZxingFormat.CODABAR,
        BarcodeFormat.CODE_39 to ZxingFormat.CODE_39,
        BarcodeFormat.CODE_93 to ZxingFormat.CODE_93,
        BarcodeFormat.CODE_128 to ZxingFormat.CODE_128,
        BarcodeFormat.DATA_MATRIX to ZxingFormat.DATA_MATRIX,
        BarcodeFormat.EAN_8 to ZxingFormat.EAN_8,
        BarcodeFormat.EAN_13 to ZxingFormat.EAN_13,
        BarcodeFormat.ITF to ZxingFormat.ITF,
        BarcodeFormat.MAXI_CODE to ZxingFormat.MAXICODE,
        BarcodeFormat.PDF_417 to ZxingFormat.PDF_417,
        BarcodeFormat.QR_CODE to ZxingFormat.QR_CODE,
        BarcodeFormat.DATABAR to ZxingFormat.RSS_14,
        BarcodeFormat.DATABAR_EXPANDED to ZxingFormat.RSS_EXPANDED,
        BarcodeFormat.UPC_A to ZxingFormat.UPC_A,
        BarcodeFormat.UPC_E to ZxingFormat.UPC_E,
    )
    private val reverseFormatMap = formatMap.entries.associate { (k, v) -> v to k }

    /** Creates a scanner with the configuration; the handle stands for the native pointer. */
    @JvmStatic
    fun create(configuration: BarcodeScannerConfiguration): Long {
        val handle = nextHandle.getAndIncrement()
        scanners[handle] = configuration
        return handle
    }

    @JvmStatic
    fun configure(handle: Long, configuration: BarcodeScannerConfiguration) {
        scanners[handle] = configuration
    }

    @JvmStatic
    fun destroy(handle: Long) {
        scanners.remove(handle)
    }

    /** Scans an NV21 frame (only its luminance plane is read), optionally within an area. */
    @JvmStatic
    fun scanNv21(
        handle: Long, nv21: ByteArray, width: Int, height: Int,
        areaLeft: Int, areaTop: Int, areaWidth: Int, areaHeight: Int, rotation: Int,
    ): BarcodeScannerResult {
        val (left, top, w, h) = clampArea(areaLeft, areaTop, areaWidth, areaHeight, width, height)
        val luminance = ByteArray(w * h)
        for (y in 0 until h) {
            System.arraycopy(nv21, (top + y) * width + left, luminance, y * w, w)
        }
        return scanLuminance(handle, luminance, w, h, rotation)
    }

    @JvmStatic
    fun scanRgba(handle: Long, rgba: ByteArray, width: Int, height: Int, rotation: Int): BarcodeScannerResult {
        val luminance = ByteArray(width * height)
        for (i in 0 until width * height) {
            val r = rgba[4 * i].toInt() and 0xff
            val g = rgba[4 * i + 1].toInt() and 0xff
            val b = rgba[4 * i + 2].toInt() and 0xff
            luminance[i] = ((r * 77 + g * 150 + b * 29) shr 8).toByte()
        }
        return scanLuminance(handle, luminance, width, height, rotation)
    }

    @JvmStatic
    fun scanBitmap(handle: Long, bitmap: Bitmap, rotation: Int): BarcodeScannerResult {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val luminance = source.matrix
        return scanLuminance(handle, luminance, bitmap.width, bitmap.height, rotation)
    }

    @JvmStatic
    fun scanJpeg(handle: Long, jpeg: ByteArray, rotation: Int): BarcodeScannerResult {
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
            ?: return BarcodeScannerResult(emptyList(), false)
        return scanBitmap(handle, bitmap, rotation)
    }

    private fun clampArea(l: Int, t: Int, w: Int, h: Int, width: Int, height: Int): List<Int> {
        if (w <= 0 || h <= 0) return listOf(0, 0, width, height)
        val left = l.coerceIn(0, width - 1)
        val top = t.coerceIn(0, height - 1)
        return listOf(left, top, w.coerceAtMost(width - left), h.coerceAtMost(height - top))
    }

    /** Turns the luminance plane upright (rotation is clockwise, in degrees) and decodes it. */
    private fun scanLuminance(handle: Long, data: ByteArray, width: Int, height: Int, rotation: Int): BarcodeScannerResult {
        val configuration = scanners[handle] ?: BarcodeScannerConfiguration()
        val (upright, w, h) = rotate(data, width, height, ((rotation % 360) + 360) % 360)
        val source: LuminanceSource = PlanarYUVLuminanceSource(upright, w, h, 0, 0, w, h, false)
        val results = decode(BinaryBitmap(HybridBinarizer(source)), configuration)
        val items = results.mapNotNull { toItem(it, w, h) }.filter { accepts(it, configuration) }
        return BarcodeScannerResult(items, items.isNotEmpty())
    }

    private fun rotate(data: ByteArray, width: Int, height: Int, rotation: Int): Triple<ByteArray, Int, Int> {
        if (rotation == 0) return Triple(data, width, height)
        val out = ByteArray(data.size)
        return when (rotation) {
            90 -> {
                for (y in 0 until height) for (x in 0 until width) out[x * height + (height - 1 - y)] = data[y * width + x]
                Triple(out, height, width)
            }
            180 -> {
                for (i in data.indices) out[data.size - 1 - i] = data[i]
                Triple(out, width, height)
            }
            270 -> {
                for (y in 0 until height) for (x in 0 until width) out[(width - 1 - x) * height + y] = data[y * width + x]
                Triple(out, height, width)
            }
            else -> Triple(data, width, height)
        }
    }

    private fun wantedFormats(configuration: BarcodeScannerConfiguration): Set<ZxingFormat> {
        val formats = mutableSetOf<BarcodeFormat>()
        configuration.barcodeFormatConfigurations.forEach { c ->
            when (c) {
                is BarcodeFormatCommonConfiguration -> formats += c.formats
                is BarcodeFormatUpcEanConfiguration -> {
                    if (c.upca) formats += BarcodeFormat.UPC_A
                    if (c.upce) formats += BarcodeFormat.UPC_E
                    if (c.ean13) formats += BarcodeFormat.EAN_13
                    if (c.ean8) formats += BarcodeFormat.EAN_8
                }
                else -> {}
            }
        }
        return formats.mapNotNull { formatMap[it] }.toSet()
    }

    private fun decode(bitmap: BinaryBitmap, configuration: BarcodeScannerConfiguration): List<Result> {
        val formats = wantedFormats(configuration)
        if (formats.isEmpty()) return emptyList()
        val reader = MultiFormatReader()
        reader.setHints(mapOf(
            DecodeHintType.POSSIBLE_FORMATS to formats.toList(),
            DecodeHintType.TRY_HARDER to true,
        ))
        return try {
            GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap).toList()
        } catch (e: NotFoundException) {
            emptyList()
        }
    }

    private fun toItem(result: Result, width: Int, height: Int): BarcodeItem? {
        val format = reverseFormatMap[result.barcodeFormat] ?: return null
        val points = result.resultPoints?.filterNotNull().orEmpty()
        // Linear codes give two points on the scan line: a thin box around them stands for the quad.
        val xs = points.map { it.x }
        val ys = points.map { it.y }
        val pad = 4f
        val left = (xs.minOrNull() ?: 0f) - pad
        val right = (xs.maxOrNull() ?: width.toFloat()) + pad
        val top = (ys.minOrNull() ?: 0f) - pad
        val bottom = (ys.maxOrNull() ?: height.toFloat()) + pad
        val corners = listOf(left to top, right to top, right to bottom, left to bottom)
            .map { (x, y) -> x.coerceIn(0f, width.toFloat()) to y.coerceIn(0f, height.toFloat()) }
        val extension = (result.resultMetadata?.get(ResultMetadataType.UPC_EAN_EXTENSION) as? String).orEmpty()
        return BarcodeItem(
            text = result.text,
            format = format,
            quad = corners.map { (x, y) -> Point(x.toInt(), y.toInt()) },
            quadNormalized = corners.map { (x, y) -> PointF(x / width, y / height) },
            rawBytes = result.rawBytes ?: result.text.toByteArray(),
            upcEanExtension = extension,
            extractedDocument = null,
        )
    }

    private fun accepts(item: BarcodeItem, configuration: BarcodeScannerConfiguration): Boolean {
        val common = configuration.barcodeFormatConfigurations
            .filterIsInstance<BarcodeFormatCommonConfiguration>().firstOrNull() ?: return true
        if (item.text.length < common.minimumTextLength) return false
        if (common.maximumTextLength > 0 && item.text.length > common.maximumTextLength) return false
        if (common.regexFilter.isNotEmpty() && !Regex(common.regexFilter).matches(item.text)) return false
        return true
    }
}
