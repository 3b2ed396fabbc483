/*
 * Wraps a native TIFF writer through a raw handle that is created when the object is constructed.
 * A document is built with a begin call for file or buffer output, one add call per page (from
 * NV21, file, encoded buffer or Bitmap), and the matching end call. Each public method forwards
 * the handle to its external counterpart and returns that result unchanged. dispose frees the
 * handle and sets it to zero, and finalize calls dispose.
 */
package io.gallero.tiff

import android.graphics.Bitmap

import io.gallero.sdk.tiff.model.Binarization
import io.gallero.sdk.tiff.model.TiffGeneratorParameters

internal class JniTiffGenerator {

    /**
     * Holds the native handle; 0L marks that it has been freed.
     */
    private var nativeImpl: Long = ctor()

    fun dispose() {
        // The zero check means repeated dispose calls, and the later finalize call, free the
        // native object only once.
        if (nativeImpl != 0L) {
            dtor(nativeImpl)
            // After this, every forwarding method passes 0L to native code.
            nativeImpl = 0L
        }
    }

    fun beginGenerationToFile(filePath: String, parameters: TiffGeneratorParameters): Boolean {
        return beginGenerationToFile(nativeImpl, filePath, parameters)
    }

    fun beginGenerationToBuffer(parameters: TiffGeneratorParameters): Boolean {
        return beginGenerationToBuffer(nativeImpl, parameters)
    }

    /**
     * rotation and binarization go to native code unchanged; callers who omit binarization get
     * ENABLED_IF_BINARIZATION_FILTER_SET.
     */
    fun addPageFromNv21(buffer: ByteArray?, width: Int, height: Int, rotation: Int, binarization: Binarization = Binarization.ENABLED_IF_BINARIZATION_FILTER_SET): Boolean {
        return addPageFromNv21(nativeImpl, buffer, width, height, rotation, binarization)
    }

    fun addPageFromFile(imagePath: String, binarization: Binarization = Binarization.ENABLED_IF_BINARIZATION_FILTER_SET): Boolean {
        return addPageFromFile(nativeImpl, imagePath, binarization)
    }

    fun addPageFromBuffer(buffer: ByteArray?, rotation: Int, binarization: Binarization = Binarization.ENABLED_IF_BINARIZATION_FILTER_SET): Boolean {
        return addPageFromBuffer(nativeImpl, buffer, rotation, binarization)
    }

    fun addPageFromBitmap(bitmap: Bitmap?, rotation: Int, binarization: Binarization = Binarization.ENABLED_IF_BINARIZATION_FILTER_SET): Boolean {
        return addPageFromBitmap(nativeImpl, bitmap, rotation, binarization)
    }

    fun endGenerationToFile(): Boolean {
        return endGenerationToFile(nativeImpl)
    }

    fun endGenerationToBuffer(): ByteArray? {
        return endGenerationToBuffer(nativeImpl)
    }

    private external fun ctor(): Long

    private external fun dtor(pointer: Long)

    private external fun beginGenerationToFile(pointer: Long, filePath: String, parameters: TiffGeneratorParameters): Boolean

    private external fun beginGenerationToBuffer(pointer: Long, parameters: TiffGeneratorParameters): Boolean

    private external fun addPageFromNv21(pointer: Long, buffer: ByteArray?, width: Int, height: Int, rotation: Int, binarization: Binarization): Boolean

    private external fun addPageFromFile(pointer: Long, imagePath: String, binarization: Binarization): Boolean

    private external fun addPageFromBuffer(pointer: Long, buffer: ByteArray?, rotation: Int, binarization: Binarization): Boolean

    private external fun addPageFromBitmap(pointer: Long, bitmap: Bitmap?, rotation: Int, binarization: Binarization): Boolean

    private external fun endGenerationToFile(pointer: Long): Boolean

    private external fun endGenerationToBuffer(pointer: Long): ByteArray?

    fun finalize() {
        // Frees the native object if dispose was never called; after an explicit dispose this does
        // nothing.
        dispose()
    }
}
