/*
 * Stand-in for the text recognition (OCR) of the SDK's native core (libgallerosdk, not
 * available): the native methods of io.gallero.ocr.JniTldrOcrEngine (stubs/c/gallerosdk/ocr.c)
 * hand every call on to this object. No OCR engine can be had here: every image is reported as a
 * page on which no text was found (empty text, no blocks), its region the whole image. The
 * licence check stays in front of it (the OCR features are checked before recognition).
 */
package io.gallero.ocr

import android.graphics.BitmapFactory
import android.graphics.PointF
import io.gallero.sdk.ocr.model.Page
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object TextRecognitionEngine {

    private val nextHandle = AtomicLong(1)
    private val engines = ConcurrentHashMap.newKeySet<Long>()

    @JvmStatic
    fun create(): Long = nextHandle.getAndIncrement().also { engines += it }

    @JvmStatic
    fun destroy(handle: Long) {
        engines -= handle
    }

    /** A page of the given pixel size without text. */
    @JvmStatic
    fun recognizeSized(handle: Long, width: Int, height: Int): Page {
        check(handle in engines) { "No OCR engine $handle" }
        return Page(
            text = "",
            confidence = 0.0,
            roi = listOf(PointF(0f, 0f), PointF(width.toFloat(), 0f), PointF(width.toFloat(), height.toFloat()), PointF(0f, height.toFloat())),
            blocks = emptyList(),
        )
    }

    /** A page of an encoded (JPEG) image's size without text. */
    @JvmStatic
    fun recognizeEncoded(handle: Long, image: ByteArray): Page {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(image, 0, image.size, options)
        return recognizeSized(handle, options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
    }
}
