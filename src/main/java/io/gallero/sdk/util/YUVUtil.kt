package io.gallero.sdk.util

/**
 * Utility object which allows image rotation.
 * Useful, when there is a need to process a high quality frame as YUV image, instead of a bitmap.
 */
object YUVUtil {
    /**
     * Method to make rotation for YUV/NV21 image frame.
     *
     * @param data        data to be rotated
     * @param imageWidth  imageWidth
     * @param imageHeight imageHeight
     * @return new array with NV21 rotated frame.
     */
    private fun rotate180(
        data: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ): ByteArray {
        // Only the first width*height bytes are read and written. In NV21 that is the luminance
        // plane, so the result holds no chroma bytes.
        val yuv = ByteArray(imageWidth * imageHeight)
        var count = 0
        // Reversing the plane moves (row r, col c) to (h-1-r, w-1-c). For example, 2x2 [a,b,c,d]
        // becomes [d,c,b,a].
        var i = imageWidth * imageHeight - 1
        while (i >= 0) {
            yuv[count] = data[i]
            count++
            i--
        }
        return yuv
    }

    /**
     * Method to make rotation for YUV/NV21 image frame.
     *
     * @param data        data to be rotated
     * @param imageWidth  imageWidth
     * @param imageHeight imageHeight
     * @return new array with YUV/NV21 rotated frame.
     */
    private fun rotateCCW(
        data: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ): ByteArray {
        val yuv = ByteArray(imageWidth * imageHeight)
        // Fills from the end, taking columns left to right and rows bottom-up. For w=3, h=2 with
        // rows [a b c] and [d e f], the result is [c f b e a d], i.e. rows [c f], [b e], [a d].
        var count = imageWidth * imageHeight - 1
        for (i in 0 until imageWidth) {
            for (j in imageHeight - 1 downTo 0) {
                yuv[count] = data[j * imageWidth + i]
                count--
            }
        }
        return yuv
    }

    /**
     * Method to make rotation for YUV/NV21 image frame.
     *
     * @param data        data to be rotated
     * @param imageWidth  imageWidth
     * @param imageHeight imageHeight
     * @return new array with YUV/NV21 rotated frame.
     */
    private fun rotateCW(
        data: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ): ByteArray {
        val yuv = ByteArray(imageWidth * imageHeight)
        var count = 0
        // For the same 3x2 input, this gives [d a e b f c], i.e. rows [d a], [e b], [f c].
        for (u in 0 until imageWidth) {
            var p = imageHeight - 1
            while (p >= 0) {
                yuv[count] = data[u + p * imageWidth]
                count++
                p--
            }
        }
        return yuv
    }

    fun rotateYUV21Image(
        cameraRotation: Int,
        data: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ): ByteArray {
        // Only 90, 180 and 270 rotate. Any other value, including negative ones, returns the input
        // array itself. After 90 or 270, the frame is imageHeight wide and imageWidth tall.
        val rotated = when (cameraRotation) {
            90 -> rotateCW(data, imageWidth, imageHeight)
            180 -> rotate180(data, imageWidth, imageHeight)
            270 -> rotateCCW(data, imageWidth, imageHeight)
            else -> data
        }

        return rotated
    }
}
