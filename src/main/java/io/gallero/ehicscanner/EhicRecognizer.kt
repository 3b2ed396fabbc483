package io.gallero.ehicscanner

import android.graphics.Bitmap
import android.graphics.Rect

import io.gallero.core.SelfDisposable
import io.gallero.sdk.ehicscanner.EuropeanHealthInsuranceCardRecognitionResult
import io.gallero.sdk.ehicscanner.EuropeanHealthInsuranceCardRecognizerConfiguration

/**
 * Performs detection and recognition on one frame provided as Bitmap, NV21 or JPEG.
 */
class EhicRecognizer : SelfDisposable() {
    /**
     * The settings for the EHIC Recognizer
     */
    var configuration: EuropeanHealthInsuranceCardRecognizerConfiguration = EuropeanHealthInsuranceCardRecognizerConfiguration()
        set(value) {
            // The field keeps the clone rather than the caller's object.
            field = value.clone()
            runDisposing {
                setConfig(it, value)
            }
        }

    /**
     * Clears the cache of the native EHIC Recognizer.
     */
    fun clear() {
        runDisposing {
            // Only the native cache is cleared; the configuration property is left unchanged.
            cleanCache(it)
        }
    }

    /**
     * Runs Recognition and Detection on the provided Bitmap.
     */
    fun detectAndRecognizeFromBitmap(
        image: Bitmap,
        rotation: Int
    ): EuropeanHealthInsuranceCardRecognitionResult? {
        return runDisposing {
            detectAndRecognizeBitmap(it, image, rotation)
        }
    }

    /**
     * Runs Recognition and Detection on the provided JPEG.
     */
    fun detectAndRecognizeFromJPEG(
        jpeg: ByteArray,
        rotation: Int
    ): EuropeanHealthInsuranceCardRecognitionResult? {
        return runDisposing {
            detectAndRecognizeJPEG(it, jpeg, rotation)
        }
    }

    /**
     * Runs Recognition and Detection on the provided NV21 Image.
     */
    fun detectAndRecognizeFromNV21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        rotation: Int
    ): EuropeanHealthInsuranceCardRecognitionResult? {
        return runDisposing {
            detectAndRecognize(it, nv21, width, height, rotation)
        }
    }

    /**
     * Runs Recognition and Detection on the provided NV21 Image in the given area rect
     */
    fun detectAndRecognizeInAreaFromNV21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        areaRect: Rect,
        rotation: Int
    ): EuropeanHealthInsuranceCardRecognitionResult? {
        return runDisposing {
            // The native side takes the area as origin plus size, not as right and bottom. For
            // example, Rect(10, 20, 110, 70) is passed as 10, 20, 100, 50.
            detectAndRecognizeInArea(it,
                nv21, width, height,
                areaRect.left, areaRect.top, areaRect.width(), areaRect.height(),
                rotation
            )
        }
    }

    /**
     * Builds the native instance. The returned Long is the handle that every external call below
     * receives as its first argument.
     */
    override fun ctor(): Long {
        val ctor = ctorNative()
        // Each new handle starts with the configuration last assigned to the property, or the
        // default if none was assigned, not the native defaults.
        setConfig(ctor, configuration)
        return ctor
    }

    private external fun ctorNative(): Long

    override external fun dtor(handle: Long)

    private external fun cleanCache(handle: Long)

    private external fun setConfig(handle: Long, config: EuropeanHealthInsuranceCardRecognizerConfiguration)

    private external fun detectAndRecognizeJPEG(handle: Long, jpeg: ByteArray, rotation: Int): EuropeanHealthInsuranceCardRecognitionResult?

    private external fun detectAndRecognizeBitmap(handle: Long, image: Bitmap, rotation: Int): EuropeanHealthInsuranceCardRecognitionResult?

    private external fun detectAndRecognize(handle: Long, nv21: ByteArray, width: Int, height: Int, rotation: Int): EuropeanHealthInsuranceCardRecognitionResult?

    private external fun detectAndRecognizeInArea(
        handle: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        left: Int,
        top: Int,
        areaWidth: Int,
        areaHeight: Int,
        rotation: Int
    ): EuropeanHealthInsuranceCardRecognitionResult?
}
