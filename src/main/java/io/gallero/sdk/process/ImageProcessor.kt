package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.core.BufferImageLoadOptions
import io.gallero.sdk.core.BufferLoadMode
import io.gallero.sdk.core.EncodeImageOptions
import io.gallero.sdk.core.ImageRef
import io.gallero.sdk.core.ImageRotation
import io.gallero.sdk.core.PathImageLoadOptions
import io.gallero.sdk.core.PathLoadMode
import io.gallero.sdk.core.RawImageLoadOptions
import io.gallero.sdk.core.SaveImageOptions
import io.gallero.sdk.dispose.Disposable
import io.gallero.sdk.imagefilters.ParametricFilter

/**
 * Holds at most one image reference and applies core operations to it; imageRef is never
 * reassigned after construction. Every operation returns this for chaining. When no reference is
 * held, operations do nothing and the output methods return null or false.
 */
class ImageProcessor : Disposable {
    private var coreImageProcessor = io.gallero.sdk.core.processor.ImageProcessor()
    private var imageRef: ImageRef? = null

    private val mutex = Any()

    constructor(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: ImageRotation = ImageRotation.NONE
    ) {
        imageRef = ImageRef.fromNv21(
            buffer = nv21,
            width = width,
            height = height,
            options = RawImageLoadOptions.default().copy(orientation = orientation)
        )
    }

    constructor(
        bitmap: Bitmap
    ) {
        imageRef = ImageRef.fromBitmap(bitmap = bitmap)
    }

    constructor(
        imageRef: ImageRef
    ) {
        this.imageRef = imageRef
    }

    constructor(
        jpeg: ByteArray
    ) {
        this.imageRef = ImageRef.fromEncodedBuffer(
            buffer = jpeg,
            options = BufferImageLoadOptions.default().copy(loadMode = BufferLoadMode.LAZY)
        )
    }

    constructor(
        imagePath: String
    ) {
        imageRef = ImageRef.fromPath(
            path = imagePath,
            options = PathImageLoadOptions.default().copy(loadMode = PathLoadMode.LAZY)
        )
    }

    /**
     * Leaves imageRef null, so only the overloads that take an explicit ImageRef do any work.
     */
    constructor() {
    }

    fun processedBitmap(
    ): Bitmap? {
        return imageRef?.toBitmap()
    }

    fun encodedProcessedImage(
        encodeImageOptions: EncodeImageOptions = EncodeImageOptions.default()
    ): ByteArray? {
        return imageRef?.encodeImage(encodeImageOptions)
    }

    fun saveProcessedImage(
        path: String,
        saveImageOptions: SaveImageOptions = SaveImageOptions.default()
    ): Boolean {
        // Returns false both when no image is held and when the save reports failure.
        return imageRef?.saveImage(path = path, options = saveImageOptions) ?: false
    }

    /**
     * Resizes the image.
     *
     * @param targetHeight The target size in pixels passed to the core image processor.
     * @return The ImageProcessor instance for chaining operations.
     */
    fun resize(
        targetHeight: Int
    ): ImageProcessor {
        this.imageRef?.let { resize(it, targetHeight) }
        return this
    }

    fun resize(
        imageRef: ImageRef,
        targetHeight: Int
    ): ImageProcessor {
        // A failed core call closes the reference but leaves it assigned. This is the passed
        // reference, which is the held one only when called through the single-argument overload.
        if (!this.coreImageProcessor.resize(imageRef, targetHeight)) {
            imageRef.close()
        }
        return this
    }

    /**
     * Rotates the image clockwise by the specified number of degrees.
     * Supported rotations are 90, 180, and 270 degrees.
     * For any other value of degrees, the image remains unchanged.
     *
     * @param degrees The number of degrees to rotate the image clockwise.
     *                Valid values are 90, 180, and 270.
     * @return The ImageProcessor instance for chaining operations.
     */
    fun rotate(
        degrees: Int
    ): ImageProcessor {
        imageRef?.let { rotate(it, degrees) }
        return this
    }

    fun rotate(
        imageRef: ImageRef,
        degrees: Int
    ): ImageProcessor {
        // Maps degrees to ImageRotation; 270 clockwise equals 90 counterclockwise. Any other
        // value, such as -90 or 360, becomes NONE and is still passed to the core rotate.
        val imageRotation = if (degrees == 90) {
            ImageRotation.CLOCKWISE_90
        } else if (degrees == 180) {
            ImageRotation.CLOCKWISE_180
        } else if (degrees == 270) {
            ImageRotation.COUNTERCLOCKWISE_90
        } else {
            ImageRotation.NONE
        }

        if (!this.coreImageProcessor.rotate(imageRef, imageRotation)) {
            imageRef.close()
        }

        return this
    }

    /**
     * Rotates the image according to a specified ImageRotation value.
     *
     * @param rotation The rotation to apply, defined by the ImageRotation enum.
     * @return The ImageProcessor instance for chaining operations.
     */
    fun rotate(
        rotation: ImageRotation
    ): ImageProcessor {
        imageRef?.let { rotate(it, rotation) }
        return this
    }

    fun rotate(
        imageRef: ImageRef,
        rotation: ImageRotation
    ): ImageProcessor {
        if (!this.coreImageProcessor.rotate(imageRef, rotation)) {
            imageRef.close()
        }
        return this
    }

    /**
     * Crops the image to the specified polygon defined by the provided list of PointF objects.
     *
     * @param polygon The list of PointF objects defining the polygon for cropping.
     * @return The ImageProcessor instance for chaining operations.
     */
    fun crop(
        polygon: List<PointF>
    ): ImageProcessor {
        imageRef?.let { crop(it, polygon) }
        return this
    }

    fun crop(
        imageRef: ImageRef,
        polygon: List<PointF>
    ): ImageProcessor {
        // The polygon goes to the core crop unchanged; a failed crop closes the reference like the
        // other operations.
        if (!this.coreImageProcessor.crop(imageRef, polygon)) {
            imageRef.close()
        }
        return this
    }

    /**
     * Applies the specified ParametricFilter to the image.
     *
     * @param filter The ParametricFilter to apply to the image.
     * @return The ImageProcessor instance for chaining operations.
     */
    fun applyFilter(
        filter: ParametricFilter
    ): ImageProcessor {
        imageRef?.let { applyFilter(it, filter) }
        return this
    }

    fun applyFilter(
        imageRef: ImageRef,
        filter: ParametricFilter
    ): ImageProcessor {
        if (!this.coreImageProcessor.applyFilter(imageRef, filter)) {
            imageRef.close()
        }
        return this
    }

    override fun dispose() {
        // Serializes concurrent dispose calls. imageRef stays assigned after closing.
        synchronized(mutex) {
            this.imageRef?.close()
        }
    }
}
