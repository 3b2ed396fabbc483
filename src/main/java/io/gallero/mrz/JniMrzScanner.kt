/*
 * Wraps a native MRZ scanner in Kotlin methods that take image input in one form or a text string
 * and return a nullable MrzScannerResult. Image forms are a raw buffer, a sub-area of a buffer,
 * JPEG, BGR or a Bitmap. The native object is built by the ctor override from a cloned
 * configuration and released through dtor. Each public call runs inside runDisposing from
 * SelfDisposable, which supplies the Long handle to a private external function of the same name.
 * Area variants flatten a Rect into left, top, width and height integers before the native call.
 */
package io.gallero.mrz

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.mrz.MrzScanningMode

/**
 * Implements the ctor and dtor hooks of SelfDisposable with native functions.
 */
class JniMrzScanner(configuration: MrzScannerConfiguration) : SelfDisposable() {

    /**
     * JvmField exposes this as a bare JVM field with no getter or setter. It holds a clone of the
     * constructor argument rather than the caller's instance, and that clone is what ctor passes
     * to native code.
     */
    @JvmField
    var scannerConfiguration = configuration.clone()

    /**
     * Satisfies the base class's no-argument ctor hook by forwarding the stored configuration
     * clone to the external overload.
     */
    override fun ctor(): Long = ctor(scannerConfiguration)

    /**
     * it is the native handle that runDisposing passes into the lambda. Every public method below
     * hands it on as the first argument.
     */
    @Suppress("RedundantNullableReturnType")
    fun scan(
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        mode: MrzScanningMode
    ): MrzScannerResult? = runDisposing { scan(it, data, width, height, rowBytes, mode) }

    @Suppress("RedundantNullableReturnType")
    fun scanInArea(
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        areaRect: Rect,
        mode: MrzScanningMode
    ): MrzScannerResult? = runDisposing {
        // The Rect is split into left, top, width() and height(). width() is right minus left, so
        // Rect(10, 20, 110, 70) is sent as 10, 20, 100, 50, and a rect whose right is below left
        // sends a negative width unchanged.
        scanInArea(
            it,
            data,
            width,
            height,
            rowBytes,
            areaRect.left, areaRect.top, areaRect.width(), areaRect.height(),
            mode
        )
    }

    @Suppress("RedundantNullableReturnType")
    fun scanFromJpegInArea(
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        areaRect: Rect,
        mode: MrzScanningMode
    ): MrzScannerResult? =
        runDisposing {
            // Uses the same Rect flattening as scanInArea, but sends the buffer to the native JPEG
            // area entry point.
            scanFromJpegInArea(
                it,
                data,
                width,
                height,
                rowBytes,
                areaRect.left, areaRect.top, areaRect.width(), areaRect.height(),
                mode
            )
        }

    @Suppress("RedundantNullableReturnType")
    /**
     * @param bgrData Data is assumed to be in BGR order.
     */
    fun scanFromBgr(
        bgrData: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        mode: MrzScanningMode
    ): MrzScannerResult? = runDisposing { scanFromBgr(it, bgrData, width, height, rowBytes, mode) }

    /**
     * Takes MRZ text instead of pixels. Unlike the image parameters, the string is non-null, and
     * the result can still be null.
     */
    fun parseMrzString(mrzString: String): MrzScannerResult? =
        runDisposing { parseStringNative(it, mrzString) }

    @Suppress("RedundantNullableReturnType")
    fun scanFromBitmap(
        bitmap: Bitmap?,
        targetCodec: Int,
        mode: MrzScanningMode
    ): MrzScannerResult? = runDisposing { scanFromBitmap(it, bitmap, targetCodec, mode) }

    @Suppress("RedundantNullableReturnType")
    fun scanFromJpeg(
        jpegData: ByteArray?,
        width: Int,
        height: Int,
        channels: Int,
        mode: MrzScanningMode
    ): MrzScannerResult? =
        runDisposing { scanFromJpeg(it, jpegData, width, height, channels, mode) }

    /**
     * Public external overload that takes the configuration. The no-argument override above is the
     * one the base class calls into.
     */
    external fun ctor(@Suppress("UNUSED_PARAMETER") configuration: MrzScannerConfiguration): Long

    override external fun dtor(handle: Long)

    /**
     * Private native counterparts of the public methods. Each takes the handle first, and only the
     * public wrapper of the same name calls it.
     */
    private external fun scan(
        handle: Long,
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        scanningMode: MrzScanningMode
    ): MrzScannerResult?

    private external fun scanInArea(
        handle: Long,
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        areaLeft : Int,
        areaTop : Int,
        areaWidth : Int,
        areaHeight : Int,
        scanningMode: MrzScanningMode
    ): MrzScannerResult?

    private external fun scanFromJpegInArea(
        handle: Long,
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        areaLeft : Int,
        areaTop : Int,
        areaWidth : Int,
        areaHeight : Int,
        scanningMode: MrzScanningMode
    ): MrzScannerResult?

    private external fun scanFromBgr(
        handle: Long,
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        scanningMode: MrzScanningMode
    ): MrzScannerResult?

    private external fun scanFromBitmap(
        handle: Long,
        bitmap: Bitmap?,
        targetCodec: Int,
        scanningMode: MrzScanningMode
    ): MrzScannerResult?

    private external fun parseStringNative(
        handle: Long, jstr: String
    ): MrzScannerResult?

    private external fun scanFromJpeg(
        handle: Long,
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        scanningMode: MrzScanningMode
    ): MrzScannerResult?
}
