/*
 * Wraps a native document detector that is reached through a numeric handle. The class keeps its
 * own cloned configuration: `ctor` builds the native side from it, and `configureNative` sends its
 * parameters to a handle. NV21 frames, encoded files, JPEG bytes and bitmaps all reach native
 * calls inside `runDisposing`, which supplies the handle as `it`. Encoded input is first decoded
 * into an ARGB_8888 bitmap, scanned, then recycled. Public methods are synchronized, so calls on
 * one instance run one at a time.
 */
package io.gallero.document

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.sdk.document.DocumentDetectionResult
import io.gallero.sdk.document.DocumentScannerConfiguration
import io.gallero.sdk.document.DocumentScannerParameters
import java.io.IOException

/**
 * Document scanner.
 */
internal class JniDocumentScanner
/**
 * With no argument, a default-constructed configuration is used, and it is cloned like any other.
 */
constructor(
        config: DocumentScannerConfiguration = DocumentScannerConfiguration()
) : SelfDisposable() {

    // Holds a clone of the constructor argument. `setParameters` replaces this object's
    // parameters, so it always reflects what was last sent to native code.
    val config: DocumentScannerConfiguration = config.clone()

    override fun ctor(): Long {
        // A zero handle from the native constructor means creation failed, and `error` turns that
        // into an IllegalStateException instead of returning 0.
        return ctor(config).takeIf {
            it != 0L
        } ?: error("Failed to create native resources.")
    }

    override fun configureNative(handle: Long) {
        // Sends the stored parameters, not a fresh default, to the given handle.
        setParameters(handle, config.parameters)
    }

    override external fun dtor(handle: Long)

    @Synchronized
    fun setParameters(scanningParameters: DocumentScannerParameters) {
        // Stores a clone before pushing it, so later edits to the caller's object change neither
        // the saved copy nor what `configureNative` sends.
        config.parameters = scanningParameters.clone()
        runDisposing { setParameters(it, config.parameters) }
    }

    @Synchronized
    fun scan(nv21: ByteArray, width: Int, height: Int): DocumentDetectionResult? {
        return scanInAreaInternal(nv21, width, height)
    }

    @Synchronized
    @Throws(IOException::class)
    fun scanFromFile(filePath: String): DocumentDetectionResult? {
        return runDisposing {
            // Decoding throws IOException for an unreadable file, so the native scan never runs on
            // a missing bitmap.
            createBitmapFromEncodedFile(filePath).let { bitmap ->
                scanFromBitmap(it, bitmap).also {
                    // The decoded bitmap is local to this call, so it is recycled as soon as the
                    // native scan returns.
                    bitmap.recycle()
                }
            }
        }
    }

    @Synchronized
    fun scanFromJpeg(data: ByteArray): DocumentDetectionResult? {
        return runDisposing {
            // Data that cannot be decoded gives no bitmap, and then no result.
            createBitmapFromEncodedData(data)?.let { bitmap ->
                scanFromBitmap(it, bitmap).also {
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * Scan document on the Image
     *
     * @param bitmap
     */
    @Synchronized
    fun scanFromBitmap(bitmap: Bitmap): DocumentDetectionResult? {
        return runDisposing { scanFromBitmap(it, bitmap) }
    }

    @Synchronized
    fun resetPolygonHistory() {
        runDisposing { resetPolygonHistory(it) }
    }

    private external fun ctor(config: DocumentScannerConfiguration): Long

    private external fun setParameters(handle: Long, parameters: DocumentScannerParameters)

    private external fun scanFromBitmap(handle: Long, bitmap: Bitmap): DocumentDetectionResult?

    private external fun resetPolygonHistory(handle: Long)

    companion object {

        @JvmStatic
        private fun createBitmapFromEncodedData(bytes: ByteArray): Bitmap? {
            val options = BitmapFactory.Options()
            // Both decoders request undithered ARGB_8888 pixels, so native scanning gets the same
            // format from files and byte arrays.
            options.inDither = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        }

        @JvmStatic
        @Throws(IOException::class)
        private fun createBitmapFromEncodedFile(filePath: String): Bitmap {
            val options = BitmapFactory.Options()
            options.inDither = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            val bitmap = BitmapFactory.decodeFile(filePath, options)
            // `decodeFile` returns null when the file cannot be decoded, and this turns that case
            // into an IOException.
            return bitmap ?: throw IOException("Can't open Bitmap")
        }
    }

    /**
     * Scan document in the area on the NV21 image
     *
     * @param nv21
     * @param width
     * @param height
     * @param orientation
     * @param area
     */
    @Synchronized
    fun scanInArea(
            nv21: ByteArray,
            width: Int,
            height: Int,
            orientation: Int = 0,
            area: Rect? = null
    ): DocumentDetectionResult? = scanInAreaInternal(
            nv21 = nv21,
            width = width,
            height = height,
            orientation = orientation,
            area = area
    )

    // Not synchronized itself; it is reached only from the synchronized `scan` and `scanInArea`.
    // `scan` passes just the frame and its size, so orientation 0 and a null area are used.
    private fun scanInAreaInternal(
            nv21: ByteArray,
            width: Int,
            height: Int,
            orientation: Int = 0,
            area: Rect? = null
    ): DocumentDetectionResult? = runDisposing {
        scanInArea(
                handle = it,
                nv21Data = nv21,
                width = width,
                height = height,
                orientation = orientation,
                area = area
        )
    }

    private external fun scanInArea(
            handle: Long,
            nv21Data: ByteArray,
            width: Int,
            height: Int,
            orientation: Int,
            area: Rect?
    ): DocumentDetectionResult?
}
