package io.gallero.sdk.core.processor

import android.graphics.PointF
import io.gallero.sdk.core.ImageRef
import io.gallero.sdk.core.ImageRotation
import io.gallero.sdk.imagefilters.ParametricFilter

/**
 * Apply filters, rotate, resize and crop images
 */
class ImageProcessor {

    /**
     * Native handle used by every external call below; 0 means the native side could not allocate.
     */
    private val pointer: Long = ctor()

    init {
        // Throwing here means no instance ever holds a zero handle, so the wrappers need no handle
        // check.
        if (pointer == 0L) {
            throw IllegalStateException("Failed to create native resources.")
        }
    }

    /**
     * Applies the provided [filter] to the given image container
     * @param container the image container to apply a filter to
     * @param filter the filter description
     * @return true if the operation was successfull
     */
    fun applyFilter(container: ImageRef, filter: ParametricFilter): Boolean {
        // Each wrapper forwards to the external overload of the same name with the handle
        // prepended and returns its Boolean unchanged.
        return applyFilter(pointer, container, filter)
    }

    /**
     * Crops the provided image container to the given polygon
     * @param container the image container
     * @param polygon collection of points, which describes the image area to crop out
     * @return true if the operation was successfull
     */
    fun crop(container: ImageRef, polygon: List<PointF>): Boolean {
        return crop(pointer, container, polygon)
    }

    /**
     * Resizes the provided image container
     * @param container the image container
     * @param dimension the target resize dimension
     * @return true if the operation was successfull
     */
    fun resize(container: ImageRef, dimension: Int): Boolean {
        return resize(pointer, container, dimension)
    }

    /**
     * Rotates the image by the given rotation
     * @param container the image container
     * @param rotation the rotation to apply
     * @return true if the operation was successfull
     */
    fun rotate(container: ImageRef, rotation: ImageRotation): Boolean {
        return rotate(pointer, container, rotation)
    }

    protected fun finalize() {
        if (pointer != 0L) {
            dtor(pointer)
        }
    }

    private external fun ctor(): Long

    private external fun dtor(ptr: Long)

    private external fun applyFilter(ptr: Long, container: ImageRef, filter: ParametricFilter): Boolean

    private external fun crop(ptr: Long, container: ImageRef, polygon: List<PointF>): Boolean

    private external fun resize(ptr: Long, container: ImageRef, dimension: Int): Boolean

    private external fun rotate(ptr: Long, container: ImageRef, rotation: ImageRotation): Boolean
}
