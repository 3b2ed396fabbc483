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
        // The luminance plane is reversed byte by byte, then the interleaved VU plane pair by pair.
        val frameSize = imageWidth * imageHeight
        val yuv = ByteArray(frameSize * 3 / 2)
        var count = 0
        // Reversing the plane moves (row r, col c) to (h-1-r, w-1-c). For example, 2x2 [a,b,c,d]
        // becomes [d,c,b,a].
        var i = imageWidth * imageHeight - 1
        while (i >= 0) {
            yuv[count] = data[i]
            count++
            i--
        }
        var k = frameSize * 3 / 2 - 2
        while (k >= frameSize) {
            yuv[count] = data[k]
            yuv[count + 1] = data[k + 1]
            count += 2
            k -= 2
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
        val yuv = ByteArray(imageWidth * imageHeight * 3 / 2)
        // Fills from the end, taking columns left to right and rows bottom-up. For w=3, h=2 with
        // rows [a b c] and [d e f], the result is [c f b e a d], i.e. rows [c f], [b e], [a d].
        var count = imageWidth * imageHeight - 1
        for (i in 0 until imageWidth) {
            for (j in imageHeight - 1 downTo 0) {
                yuv[count] = data[j * imageWidth + i]
                count--
            }
        }
        val frameSize = imageWidth * imageHeight
        count = frameSize * 3 / 2 - 1
        for (i in 0 until imageWidth step 2) {
            for (j in imageHeight / 2 - 1 downTo 0) {
                yuv[count - 1] = data[frameSize + j * imageWidth + i]
                yuv[count] = data[frameSize + j * imageWidth + i + 1]
                count -= 2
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
        val yuv = ByteArray(imageWidth * imageHeight * 3 / 2)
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
        val frameSize = imageWidth * imageHeight
        for (u in 0 until imageWidth step 2) {
            var p = imageHeight / 2 - 1
            while (p >= 0) {
                yuv[count] = data[frameSize + p * imageWidth + u]
                yuv[count + 1] = data[frameSize + p * imageWidth + u + 1]
                count += 2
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
