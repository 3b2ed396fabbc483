package io.gallero.sdk.mc

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Every method may return null, so callers must handle a missing result. The default parameters
 * argument calls default() on each call, which gives each call its own instance because the
 * parameter fields are mutable vars. In scanInArea the required area follows the defaulted
 * parameters, so Kotlin callers who want the defaults must pass area as a named argument. The
 * default arguments are not visible to Java callers, who must always supply every argument. The
 * raw and BGR variants take no orientation, while the JPEG and Bitmap variants do.
 */
interface MedicalCertificateScanner {

    /**
     * Runs scanning to the provided Jpeg image.
     *
     * @param data            Bytes of jpeg image.
     *
     * @param orientation     Orientation of the document on the image.
     *
     * @param parameters      Settings for the scanner to adjust the scanning result;
     *                        uses default parameter values if no parameters supplied.
     *
     * @return [MedicalCertificateScanningResult]
     */
    fun scanFromJpeg(data: ByteArray,
                     orientation: Int,
                     parameters: MedicalCertificateScanningParameters = MedicalCertificateScanningParameters.default()
    ): MedicalCertificateScanningResult?

    /**
     * Runs scanning to the provided raw image.
     *
     * @param data            Bytes of raw image.
     *
     * @param width           image width.
     *
     * @param height          image height.
     *
     * @param stride          image stride.
     *
     * @param parameters      Settings for the scanner to adjust the scanning result;
     *                        uses default parameter values if no parameters supplied.
     *
     * @return [MedicalCertificateScanningResult]
     *
     */
    fun scan(data: ByteArray,
             width: Int,
             height: Int,
             stride: Int,
             parameters: MedicalCertificateScanningParameters = MedicalCertificateScanningParameters.default()
    ): MedicalCertificateScanningResult?

    /**
     * Runs scanning to the provided BGR pixel buffer.
     *
     * @param bgr             Bytes of color BGR pixel buffer.
     *
     * @param width           buffer width.
     *
     * @param height          buffer height.
     *
     * @param stride          buffer stride.
     *
     * @param parameters      Settings for the scanner to adjust the scanning result;
     *                        uses default parameter values if no parameters supplied.
     *
     * @return [MedicalCertificateScanningResult]
     *
     */
    fun scanFromBgr(bgr: ByteArray,
                    width: Int,
                    height: Int,
                    stride: Int,
                    parameters: MedicalCertificateScanningParameters = MedicalCertificateScanningParameters.default()
    ): MedicalCertificateScanningResult?

    /**
     * Runs scanning to the provided [android.graphics.Bitmap].
     *
     * @param bitmap          android bitmap.
     *
     * @param orientation     Orientation of the document on the image.
     *
     * @param parameters      Settings for the scanner to adjust the scanning result;
     *                        uses default parameter values if no parameters supplied.
     *
     * @return [MedicalCertificateScanningResult]
     *
     */
    fun scanFromBitmap(bitmap: Bitmap,
                       orientation: Int,
                       parameters: MedicalCertificateScanningParameters = MedicalCertificateScanningParameters.default()
    ): MedicalCertificateScanningResult?

    /**
     * Runs scanning to the region of interest in the provided raw image.
     *
     * @param data            Bytes of raw image.
     *
     * @param width           image width.
     *
     * @param height          image height.
     *
     * @param stride          image stride.
     *
     * @param parameters      Settings for the scanner to adjust the scanning result;
     *                        uses default parameter values if no parameters supplied.
     *
     * @param area            region of interest to run scanning in.
     *
     * @return [MedicalCertificateScanningResult]
     *
     */
    fun scanInArea(data: ByteArray,
                   width: Int,
                   height: Int,
                   stride: Int,
                   parameters: MedicalCertificateScanningParameters = MedicalCertificateScanningParameters.default(),
                   area: Rect
    ): MedicalCertificateScanningResult?
}
