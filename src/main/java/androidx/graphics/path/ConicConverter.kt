package androidx.graphics.path

/**
 * Helper class to handle Conic to quadratic beziers conversions.
 *
 */
internal class ConicConverter {
    /**
     * @returns the index of the next data to be read in the quadBuffer
     */
    var readIndex = 0
    /**
     * @returns the number of quadratics generated
     */
    var quadCount = 0
        private set
    /**
     * Replaced only by a larger array, so it never shrinks across calls.
     */
    private var quadBuffer: FloatArray = FloatArray(BUFFER_SIZE)

    /**
     * Fills quadBuffer with quadratic beziers elements matching the conic curve.
     *
     * The array has the following order: x0, y0, x1, y1, x2 ,y2 for each quadratic then the
     * last quad points again for b, c and d since the bezier curves last point is the beginning
     * of the next segment.
     *
     * The number of quadratics is stored in quadCount. The provided input array will not be
     * modified.
     *
     * @param points    Array of points to transform.
     * @param weight    The conic weight to consider for this transformation.
     * @param tolerance The error tolerance allowed when approximating the conic.
     * @param start     Start point offset in the input points array.
     */
    fun convertConic(points: FloatArray, weight: Float, tolerance: Float, start: Int = 0) {
        // the +2 here is important as quadCount * 4 only returns pairs (an end and a b).
        // This account for first point if we don't have enough information to know if it is needed
        // or not.
        quadCount = internalConicToQuadratics(points, start, quadBuffer, weight, tolerance)
        // Quads share endpoints, so each adds 4 floats (control and end point) after the first
        // point's 2; for example, 3 quads need 3 * 4 + 2 = 14 floats.
        val neededSize = quadCount * 4 + 2
        // The first pass's output may not have fit, so the conversion is run again into an array
        // of exactly the needed size.
        if (neededSize > quadBuffer.size) {
            quadBuffer = FloatArray(neededSize)
            quadCount = internalConicToQuadratics(points, start, quadBuffer, weight, tolerance)
        }
        // Restart reading from the first quad of the new conversion.
        readIndex = 0
    }

    /**
     * Fills "points" with the next quadratic beziers elements. before using this method callers
     * must initialize some data using convertConic.
     *
     * The array has the following order: x0, y0, x1, y1, x2 ,y2 for each quadratic with x2,y2 last
     * point of the segment used as beginning of the next latest quad.
     *
     * @param points    Output list of float, the size needs to be at least 6.
     * @param start     The offset in the provided output array where elements shall be written at.
     *
     * @return  True if successfully filled the list with data, false if we don't have anything new
     *          to read. If false content of points remains unchanged.
     */
    fun readNextQuadratic(points: FloatArray, start: Int = 0): Boolean {
        if (readIndex < quadCount) {
            // Quads overlap by two floats: readIndex 2 reads floats 8..13, and its first point is
            // the previous quad's end point.
            val i = readIndex * 4
            points[start] = quadBuffer[i]
            points[start + 1] = quadBuffer[i + 1]
            points[start + 2] = quadBuffer[i + 2]
            points[start + 3] = quadBuffer[i + 3]
            points[start + 4] = quadBuffer[i + 4]
            points[start + 5] = quadBuffer[i + 5]
            readIndex++
            return true
        }
        // Leaves the output array untouched once all quads have been read.
        return false
    }

    private external fun internalConicToQuadratics(
        points: FloatArray,
        offset: Int,
        destination: FloatArray,
        weight: Float,
        tolerance: Float
    ): Int

    companion object {
        /**
         * Holds up to 32 quads (32 * 4 + 2 = 130) without reallocating.
         */
        internal const val BUFFER_SIZE = 130
    }
}
