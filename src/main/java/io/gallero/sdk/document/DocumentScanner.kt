package io.gallero.sdk.document

import android.graphics.Bitmap
import android.graphics.Rect
import java.io.IOException

/**
 * Class dedicated to the document detecting.
 */
interface DocumentScanner {

    /**
     * Returns the current configuration of the document scanner.
     */
    fun copyCurrentConfiguration(): DocumentScannerConfiguration

    /**
     * Reset the history of the detected polygon.
     */
    fun resetPolygonHistory(): Unit

    /**
     * Performs document detection on an image in an arbitrary orientation in NV21 format (`android.graphics.ImageFormat.NV21`).
     *
     * @param nv21 the input image on which the document detection is performed.
     * @param width the width of the image.
     * @param height the height of the image.
     * @param orientation the current orientation of the image.
     * @return results of the document detection operation.
     */
    fun scan(nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentDetectionResult?

    /**
     * Performs document detection on an internal bitmap type.
     *
     * @param bitmap the input bitmap image on which the document detection is performed.
     * @return results of the document detection operation.
     */
    fun scanFromBitmap(bitmap: Bitmap): DocumentDetectionResult?

    /**
     * Performs document detection on an image on the file.
     *
     * @param filePath the absolute path to the image on which the document detection is performed.
     * @return results of the document detection operation.
     */
    @Throws(IOException::class)
    fun scanFromFile(filePath: String): DocumentDetectionResult?

    /**
     * Performs document detection on an image in JPEG format.
     *
     * @param data the input image date in JPEG format on which the document detection is performed.
     * @return results of the document detection operation.
     */
    fun scanFromJpeg(data: ByteArray): DocumentDetectionResult?

    /**
     * Performs document detection on an image in NV21 format in an arbitrary
     * orientation within the boundaries of the region of interest (a
     * rectangular area in the image).
     *
     * @param nv21 the input image on which the document detection is performed.
     * @param width the width of the image.
     * @param height the height of the image.
     * @param orientation  the current image orientation.
     * @param rect the region of interest on the image. Could be null. In this case the whole image will be processed.
     * @return results of the document detection operation.
     */
    fun scanInArea(nv21: ByteArray, width: Int, height: Int, orientation: Int = 0, rect: Rect? = null): DocumentDetectionResult?

    /**
     * Updates the configuration of the Scanner with a new one.
     *
     * @param configuration the new configuration for the current Scanner.
     */
    fun setConfiguration(configuration: DocumentScannerConfiguration): Unit

    /**
     * Updates some parameters of the current scanner configuration.
     */
    fun setParameters(scanningParameters: DocumentScannerParameters): Unit
}
