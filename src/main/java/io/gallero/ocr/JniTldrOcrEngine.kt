/*
 * Wraps a native OCR engine whose methods each take one image form and return a nullable Page. The
 * forms are a raw buffer, an NV21 buffer area, a Bitmap, JPEG, a JPEG area or a BGR buffer. Each
 * public method runs its private external twin inside runDisposing, which supplies the native
 * handle as the first argument. Creating and releasing the handle go through the external ctor and
 * dtor overrides of SelfDisposable.
 */
package io.gallero.ocr

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.sdk.ocr.model.Page

class JniTldrOcrEngine : SelfDisposable() {

    fun recognize(
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int
    ): Page? = runDisposing {
        // it is the Long handle supplied by runDisposing.
        recognize(it, data, width, height, rowBytes)
    }

    fun recognizeFromNv21InArea(
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        areaRect: Rect
    ): Page? = runDisposing {
        // This is the only variant named for NV21 input. The area Rect is flattened to left, top,
        // width() and height(), so Rect(0, 100, 640, 300) becomes 0, 100, 640, 200.
        recognizeFromNv21InArea(
            it,
            data,
            width,
            height,
            rowBytes,
            areaRect.left,
            areaRect.top,
            areaRect.width(),
            areaRect.height()
        )
    }

    /**
     * targetCodec is passed through as a raw Int, with no check made here.
     */
    fun recognizeFromBitmap(
        bitmap: Bitmap?,
        targetCodec: Int
    ): Page? = runDisposing { recognizeFromBitmap(it, bitmap, targetCodec) }

    fun recognizeFromJpeg(
        jpegData: ByteArray?,
        targetCodec: Int
    ): Page? = runDisposing { recognizeFromJpeg(it, jpegData, targetCodec) }

    fun recognizeFromJpegInArea(
        jpegData: ByteArray?,
        targetCodec: Int,
        areaRect: Rect
    ): Page? = runDisposing {
        // JPEG input sends no width, height or row stride, only targetCodec and the flattened
        // area.
        recognizeFromJpegInArea(
            it,
            jpegData,
            targetCodec,
            areaRect.left,
            areaRect.top,
            areaRect.width(),
            areaRect.height()
        )
    }

    /**
     * @param bgrData Data is assumed to be in BGR order.
     */
    fun recognizeFromBgr(
        bgrData: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int
    ): Page? = runDisposing { recognizeFromBgr(it, bgrData, width, height, rowBytes) }

    /**
     * Private native entry points, each taking the handle first. The public methods above are
     * their only callers shown.
     */
    private external fun recognize(
        handle: Long,
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int
    ): Page?

    private external fun recognizeFromNv21InArea(
        handle: Long,
        data: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int,
        areaLeft: Int,
        areaTop: Int,
        areaWidth: Int,
        areaHeight: Int
    ): Page?

    private external fun recognizeFromBitmap(
        handle: Long,
        bitmap: Bitmap?,
        targetCodec: Int
    ): Page?

    private external fun recognizeFromJpeg(
        handle: Long,
        jpegData: ByteArray?,
        targetCodec: Int
    ): Page?

    private external fun recognizeFromJpegInArea(
        handle: Long,
        jpegData: ByteArray?,
        targetCodec: Int,
        areaLeft: Int,
        areaTop: Int,
        areaWidth: Int,
        areaHeight: Int
    ): Page?

    private external fun recognizeFromBgr(
        handle: Long,
        bgrData: ByteArray?,
        width: Int,
        height: Int,
        rowBytes: Int
    ): Page?

    override external fun ctor(): Long

    /**
     * Overrides of the SelfDisposable hooks. ctor returns a Long handle and dtor takes one back.
     */
    override external fun dtor(handle: Long)
}
