/*
 * Wraps a native medical certificate scanner: the ctor override creates the native instance from
 * tessDataPath and returns its Long handle. Each public scan method calls runDisposing, whose
 * lambda receives that handle as it and forwards it, with the frame data, rotation and parameters,
 * to the private external function of the same name, returning the native result, which may be
 * null. The public methods differ only in input format: NV21, BGR, Bitmap, JPEG, or NV21
 * restricted to an area.
 */
package io.gallero.mc

import android.graphics.Bitmap
import android.graphics.Rect

import io.gallero.core.SelfDisposable
import io.gallero.sdk.mc.MedicalCertificateScanningParameters
import io.gallero.sdk.mc.MedicalCertificateScanningResult

/**
 * JNI wrapper of the native medical certificate scanner.
 *
 * @param tessDataPath The path that contains tesseract training data.
 */
class JniMedicalCertificateScanner(
    val tessDataPath: String,
) : SelfDisposable() {
    /**
     * Scans medical certificate data from an NV21 frame
     */
    fun scan(
        nv21: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult? {
        return runDisposing {
            // The call has a Long first argument, so it resolves to the private external overload
            // rather than recursing into this public method.
            scan(it, nv21, width, height, rotation, parameters)
        }
    }

    /**
     * Scans medical certificate data from a BGR frame
     */
    fun scanFromBgr(
        bgr: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult? {
        return runDisposing {
            // Same overload rule: the leading handle selects the external scanFromBgr, not this
            // method.
            scanFromBgr(it, bgr, width, height, rotation, parameters)
        }
    }

    /**
     * Scans medical certificate data from a Bitmap
     */
    fun scanFromBitmap(
        image: Bitmap,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult? {
        return runDisposing {
            scanFromBitmap(it, image, rotation, parameters)
        }
    }

    /**
     * Scans medical certificate data from a JPEG
     */
    fun scanFromJpeg(
        image: ByteArray,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult? {
        return runDisposing {
            scanFromJpeg(it, image, rotation, parameters)
        }
    }

    /**
     * Scans medical certificate data from an NV21 frame in the given area;
     * a null area is passed on as an empty rect
     */
    fun scanInArea(
        nv21: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters,
        area: Rect?
    ): MedicalCertificateScanningResult? {
        return runDisposing {
            // A null area is sent as 0, 0, 0, 0; a Rect(10, 20, 110, 220) is sent as left 10, top
            // 20, width 100, height 200, since width() and height() subtract left and top from
            // right and bottom.
            scanInArea(
                it, nv21, width, height, rotation,
                parameters, area?.left ?: 0, area?.top ?: 0, area?.width() ?: 0, area?.height() ?: 0
            )
        }
    }

    override fun ctor(): Long {
        return ctor(tessDataPath)
    }

    override external fun dtor(handle: Long)

    /**
     * Takes the path as a String, which keeps it apart from the parameterless ctor override that
     * calls it.
     */
    private external fun ctor(tessDataPath: String): Long

    /**
     * Each external below takes the handle first, then the same arguments in the same order as its
     * public wrapper.
     */
    private external fun scan(
        handle: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult?

    private external fun scanFromBgr(
        handle: Long,
        bgr: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult?

    private external fun scanInArea(
        handle: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters,
        left: Int,
        top: Int,
        areaWidth: Int,
        areaHeight: Int
    ): MedicalCertificateScanningResult?

    private external fun scanFromBitmap(
        handle: Long,
        image: Bitmap,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult?

    private external fun scanFromJpeg(
        handle: Long,
        image: ByteArray,
        rotation: Int,
        parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult?
}
