package io.gallero.sdk.check

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.sdk.check.entity.RootDocumentType
import java.util.ArrayList

/**
 * The scan calls documented as blocking run synchronously on the caller's thread. A null result
 * means no document was found. CheckScannerFrameHandler calls scanInArea first when a finder rect
 * exists and falls back to scan on the whole frame if that returns null. The last Boolean argument
 * asks for the cropped image of the detected document to be returned in the result.
 */
interface CheckScanner {

    /**
     * Scans check from image and returns the scanning result.
     *
     * Note: This call is blocking and performs scanning synchronously.
     *
     * @param bitmap: The image to be scanned.
     * @returns The scanning result. Returns null if document has not been found.
     */
    fun scanFromBitmap(bitmap: Bitmap, orientation: Int): CheckScanningResult?

    /**
     * Scans check from JPEG image data and returns the scanning result.
     *
     * Note: This call is blocking and performs scanning synchronously.
     *
     * @param imageData: The image to be scanned, represented as jpeg byte array.
     * @param orientation: jpeg byte array orientation
     * @returns The scanning result. Returns null if document has not been found.
     */
    fun scanFromJpeg(imageData: ByteArray, orientation: Int): CheckScanningResult?

    /**
     * Scans check from a BGR [data byte array]
     * @param imageData: The image byte array, needs to be a BGR byte array.
     * @param width: Width in px of the image.
     * @param height: Height in px of the image.
     * @param bytesPerRow: Bytes per row of the image.
     *
     * @returns The scanning result. Returns null if document has not been found.
     */
    fun scanFromBgr(
        imageData: ByteArray,
        width: Int,
        height: Int,
        bytesPerRow: Int
    ): CheckScanningResult?

    /**
     * Scans check from image and returns the scanning result.
     *
     * Note: This call is blocking and performs scanning synchronously.
     *
     * @param image: The image to be scanned, represented as byte array.
     * @param imageWidth, imageHeight: Width and height of the image.
     * @param orientation: Orientation of the image.
     * @param returnDetectionCropImageForDetectionResult: Should the cropped image of the detected check document be returned as part of the result.
     * @returns The scanning result. Returns null if document has not been found.
     */
    fun scan(
        image: ByteArray,
        imageWidth: Int,
        imageHeight: Int,
        orientation: Int,
        returnDetectionCropImageForDetectionResult: Boolean = false
    ): CheckScanningResult?

    /** Scans for a document on a provided cropped area of the given image. */
    fun scanInArea(
        data: ByteArray,
        imageWidth: Int,
        imageHeight: Int,
        orientation: Int,
        adjustedDetectionArea: Rect,
        returnDetectionCropImageForDetectionResult: Boolean = false
    ): CheckScanningResult?

    /**
     * Sets the check standards accepted by the Check scanner.
     */
    fun setAcceptedCheckStandards(acceptedCheckStandards: ArrayList<RootDocumentType>)

    /**
     * Sets current configuration of Check scanner.
     */
    fun setConfiguration(configuration: CheckScannerConfiguration)

    /**
     * Returns a copy of the current configuration.
     * @returns [CheckScannerConfiguration] to used by this [CheckScanner].
     */
    fun copyCurrentConfiguration(): CheckScannerConfiguration
}
