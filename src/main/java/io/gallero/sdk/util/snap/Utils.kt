/*
 * Picks camera focus modes, picture sizes and flash support from an Android Camera.Parameters
 * object. The focus helpers change the parameters' focus mode in place, and only to a mode the
 * device lists as supported. The size helpers choose from the supported picture sizes by exact
 * match, by largest area, or by closest aspect ratio, using the two nested comparators to order
 * candidates. The focus and flash helpers return quietly when given null parameters.
 */
package io.gallero.sdk.util.snap

import android.hardware.Camera
import android.hardware.Camera.Parameters.FOCUS_MODE_AUTO
import android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
import android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
import io.gallero.sdk.exceptions.camera.CameraParametersException
import java.util.Collections

object Utils {

    /**
     * Largest absolute gap between width/height ratios that getLargestSizeWithAspectRatioMatch
     * still counts as a match. For example, a target of 1.333 accepts 1.4 (gap 0.067) but rejects
     * 1.5 (gap 0.167).
     */
    private const val ASPECT_TOLERANCE = 0.1

    @JvmStatic
    fun enableAutoFocus(parameters: Camera.Parameters?) {
        if (parameters == null) {
            return // nothing to do
        }

        // Auto focus is set only when the device lists it; otherwise the current focus mode is
        // left unchanged.
        if (extractFocusModes(parameters).contains(FOCUS_MODE_AUTO)) {
            if (parameters.focusMode != FOCUS_MODE_AUTO) {
                parameters.focusMode = FOCUS_MODE_AUTO
            }
        }
    }

    @JvmStatic
    fun enableContinuousFocus(parameters: Camera.Parameters?) {
        if (parameters == null) {
            return // nothing to do
        }

        val focusModes = extractFocusModes(parameters)

        // The preference order is continuous picture, then continuous video, then auto; if none of
        // them is listed, the focus mode stays as it was.
        if (focusModes.contains(FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.focusMode = FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (focusModes.contains(FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.focusMode = FOCUS_MODE_CONTINUOUS_VIDEO
        } else if (focusModes.contains(FOCUS_MODE_AUTO)) {
            parameters.focusMode = FOCUS_MODE_AUTO
        }
    }

    /**
     * A null parameters object or a null supported-modes list becomes an empty list, so callers
     * only need contains checks.
     */
    private fun extractFocusModes(parameters: Camera.Parameters?): List<String> {
        if (parameters == null) {
            return emptyList()
        }
        return parameters.supportedFocusModes ?: emptyList()
    }

    /**
     * @return null if no supported picture size with exact width and height is found.
     */
    @JvmStatic
    fun findByWidthAndHeight(parameters: Camera.Parameters, width: Int, height: Int): Camera.Size? {
        val supportedSizes = parameters.supportedPictureSizes

        // Returns the first exact match in the supported-list order. Width and height are compared
        // as given and never swapped for orientation.
        for (supportedSize in supportedSizes) {
            if (supportedSize.width == width && supportedSize.height == height) {
                return supportedSize
            }
        }

        return null
    }

    /**
     * Returns the largest supported picture size whose aspect ratio differs from width / height
     * (height / width for orientations of 90 and 270 degrees) by less than [aspectTolerance],
     * or else the size with the closest aspect ratio.
     */
    @JvmStatic
    fun getBestAspectPictureSize(displayOrientation: Int,
                                 width: Int, height: Int,
                                 parameters: Camera.Parameters,
                                 aspectTolerance: Double): Camera.Size? {
        var bestSize: Camera.Size? = null

        // Converting to Double avoids integer division. For example, 1080x1920 at orientation 90
        // gives a target of 1920/1080 ≈ 1.78, which matches a 1920x1080 size.
        var targetRatio = width.toDouble() / height
        if (displayOrientation == 90 || displayOrientation == 270) {
            targetRatio = height.toDouble() / width
        }

        //trying to get best size
        var minDiff = java.lang.Double.MAX_VALUE

        val pictureSizeList = parameters.supportedPictureSizes
        // largest sizes first
        Collections.sort(pictureSizeList, Collections.reverseOrder(AreaComparator()))
        for (size in pictureSizeList) {
            val ratio = size.width.toDouble() / size.height.toDouble()
            // The strict comparison keeps the earlier, larger size when two sizes are equally
            // close to the target ratio.
            if (Math.abs(ratio - targetRatio) < minDiff) {
                bestSize = size
                minDiff = Math.abs(ratio - targetRatio)

            }
            // The check runs after each size. If no size gets within tolerance, the whole list is
            // scanned and the closest ratio wins; an empty list returns null.
            if (minDiff < aspectTolerance) {
                break
            }
        }
        return bestSize
    }

    @JvmStatic
    @Throws(CameraParametersException::class)
    fun getLargestPictureSize(parameters: Camera.Parameters): Camera.Size {
        val pictureSizeList = parameters.supportedPictureSizes

        if (pictureSizeList == null || pictureSizeList.isEmpty()) {
            throw CameraParametersException("Could not get a list of camera picture sizes. Camera parameters are invalid.")
        }

        var largestSize: Camera.Size? = null
        for (size in pictureSizeList) {
            if (largestSize == null) {
                largestSize = size
                continue
            }

            // The strict comparison keeps the first of several sizes with equal area.
            if (size.width * size.height > largestSize.width * largestSize.height) {
                largestSize = size
            }
        }

        // This is non-null here because the list was checked to hold at least one size.
        return largestSize!!
    }

    @JvmStatic
    fun getLargestSizeWithAspectRatioMatch(sizes: List<Camera.Size>, targetAspectRatio: Double): Camera.Size {
        val areaComparator = AreaComparator()
        val possibleVideoSizes = ArrayList<Camera.Size>()
        for (size in sizes) {
            // The ratio is width/height with no swap for orientation. For example, a target of
            // 1.78 accepts 1920x1080 but not 1280x960 (ratio 1.33).
            if (Math.abs(targetAspectRatio - size.width.toDouble() / size.height) < ASPECT_TOLERANCE) {
                possibleVideoSizes.add(size)
            }
        }
        // With no size within tolerance, it falls back to the size whose ratio is closest to the
        // target. Collections.min throws NoSuchElementException if sizes is empty.
        return if (possibleVideoSizes.isEmpty()) {
            Collections.min(sizes, AspectRatioComparator(targetAspectRatio))
        } else {
            Collections.max(possibleVideoSizes, areaComparator)
        }

    }

    class AspectRatioComparator(private val targetRatio: Double) : Comparator<Camera.Size> {

        override fun compare(lhs: Camera.Size, rhs: Camera.Size): Int {

            val ratioA = lhs.width.toDouble() / lhs.height
            val ratioB = rhs.width.toDouble() / rhs.height
            // Orders sizes by how far their ratio is from targetRatio. For example, with a target
            // of 1.78, a 1.33 size (gap 0.45) sorts after a 1.6 size (gap 0.18).
            val delta = Math.abs(ratioA - targetRatio) - Math.abs(ratioB - targetRatio)
            return if (delta >= 0) 1 else -1
        }
    }

    class AreaComparator : Comparator<Camera.Size> {

        override fun compare(lhs: Camera.Size, rhs: Camera.Size): Int {
            // Orders sizes by pixel area. For example, 1920x1080 (2073600) minus 1280x720 (921600)
            // is positive, so the first size sorts as larger.
            return lhs.width * lhs.height - rhs.width * rhs.height
        }
    }

    @JvmStatic
    fun isFlashSupported(parameters: Camera.Parameters?): Boolean {
        if (parameters == null) {
            return false
        }

        val supportedFlashModes = parameters.supportedFlashModes
        // Flash counts as supported only when at least one flash mode is listed and the list is
        // not just FLASH_MODE_OFF alone.
        return supportedFlashModes != null && !supportedFlashModes.isEmpty() &&
                !(supportedFlashModes.size == 1 && Camera.Parameters.FLASH_MODE_OFF == supportedFlashModes[0])
    }
}
