/*
 * Adapts the scanner interface to one native scanner object, which is created at construction from
 * the blob manager's OCR blob directory path. Each scan method forwards its arguments unchanged to
 * that object and returns its nullable result as is. The methods differ only in their input: NV21
 * or BGR buffers with explicit size and row stride, a Bitmap, JPEG bytes, or NV21 limited to a
 * rectangle.
 */
package io.gallero.sdk.mc

import android.graphics.Bitmap
import android.graphics.Rect

import io.gallero.mc.JniMedicalCertificateScanner
import io.gallero.sdk.exceptions.mc.MedicalCertificateBlobRuntimeException

import java.io.IOException

import blobs.BlobManager

/**
 * JNI wrapper for task::MedicalCertificateScanner
 */
@Suppress("KDocUnresolvedReference")
internal class DefaultMedicalCertificateScanner(blobManager: BlobManager) : MedicalCertificateScanner {

    /** Wraps the native implementation of the scanner. */
    private val jniMcScanner = JniMedicalCertificateScanner(
            blobManager
                    .run {
                        // Construction fails here if the OCR blob directory path cannot be read.
                        // The IOException is replaced by a runtime exception, so no scanner object
                        // exists without its blob.
                        try {
                            ocrBlobsDirectory.path
                        } catch (e: IOException) {
                            throw MedicalCertificateBlobRuntimeException("Medical Certificate scanner OCR blob is not available.")
                        }
                    }
    )

    override fun scan(
            nv21: ByteArray,
            width: Int,
            height: Int,
            bytesPerRow: Int,
            parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult? {
        return jniMcScanner.scan(nv21, width, height, bytesPerRow, parameters)
    }

    override fun scanFromBgr(
            bgr: ByteArray,
            width: Int,
            height: Int,
            bytesPerRow: Int,
            parameters: MedicalCertificateScanningParameters
    ): MedicalCertificateScanningResult? {
        return jniMcScanner.scanFromBgr(bgr, width, height, bytesPerRow, parameters)
    }

    override fun scanFromBitmap(image: Bitmap, bytesPerRow: Int, parameters: MedicalCertificateScanningParameters): MedicalCertificateScanningResult? {
        return jniMcScanner.scanFromBitmap(image, bytesPerRow, parameters)
    }

    override fun scanFromJpeg(image: ByteArray, bytesPerRow: Int, parameters: MedicalCertificateScanningParameters): MedicalCertificateScanningResult? {
        return jniMcScanner.scanFromJpeg(image, bytesPerRow, parameters)
    }

    override fun scanInArea(
            nv21: ByteArray,
            width: Int,
            height: Int,
            bytesPerRow: Int,
            parameters: MedicalCertificateScanningParameters,
            areaRect: Rect
    ): MedicalCertificateScanningResult? {
        // Takes the same NV21 input as scan, with areaRect passed through to the native side.
        return jniMcScanner.scanInArea(nv21, width, height, bytesPerRow, parameters, areaRect)
    }

}
