/*
 * Implements MedicalCertificateScanner with entry points that do no recognition at all. Each one
 * asks the optional SapManager to check the MedicalCertRecognition feature and then returns null,
 * whatever image data, size, rotation or area is passed. When sapManager is null, the check is
 * skipped.
 */
package io.gallero.sdk.mc

import android.graphics.Bitmap
import android.graphics.Rect

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature

class StubMedicalCertificateScanner(private var sapManager: SapManager?) : MedicalCertificateScanner {
  override fun scan(nv21: ByteArray, width: Int, height: Int, rotation: Int, parameters: MedicalCertificateScanningParameters): MedicalCertificateScanningResult? {
    // Callers get null in every case where checkFeature returns normally, so a null result here
    // cannot be told apart from a frame in which nothing was found.
    sapManager?.checkFeature(SdkFeature.MedicalCertRecognition)
    return null
  }

  override fun scanFromBgr(bgr: ByteArray, width: Int, height: Int, rotation: Int, parameters: MedicalCertificateScanningParameters): MedicalCertificateScanningResult? {
    sapManager?.checkFeature(SdkFeature.MedicalCertRecognition)
    return null
  }

  override fun scanFromBitmap(image: Bitmap, rotation: Int, parameters: MedicalCertificateScanningParameters): MedicalCertificateScanningResult? {
    sapManager?.checkFeature(SdkFeature.MedicalCertRecognition)
    return null
  }

  override fun scanFromJpeg(image: ByteArray, rotation: Int, parameters: MedicalCertificateScanningParameters): MedicalCertificateScanningResult? {
    sapManager?.checkFeature(SdkFeature.MedicalCertRecognition)
    return null
  }

  override fun scanInArea(nv21: ByteArray, width: Int, height: Int, rotation: Int, parameters: MedicalCertificateScanningParameters, areaRect: Rect): MedicalCertificateScanningResult? {
    sapManager?.checkFeature(SdkFeature.MedicalCertRecognition)
    return null
  }
}
