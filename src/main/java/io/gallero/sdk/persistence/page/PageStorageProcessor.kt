/*
 * Shared base for page storage that encodes page bitmaps and writes them with the format and
 * quality from PageStorageSettings. The preview methods scale an image so its longer side matches
 * previewSize, save the result through saveBitmap and return it. The byte-array variants decode
 * the bytes first. Configuration groups per-page options, each with a default.
 */
package io.gallero.sdk.persistence.page

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.gallero.page.PageImageSource
import io.gallero.sdk.persistence.CameraImageFormat
import fileio.ImageFileIOProcessor
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException
import java.io.Serializable
import kotlin.math.max
import storage.PageStorageSettings
import factory.DefaultFactory

abstract class PageStorageProcessor(
    @JvmField val pageStorageSettings: PageStorageSettings,
    @JvmField val imageFileIOProcessor: ImageFileIOProcessor
) {

  /**
   * Obtained from LoggerProvider once per instance and used by saveBitmap to log write failures.
   */
  val logger: Logger = LoggerProvider.logger

  fun createPreview(previewFile: File, bitmap: Bitmap): Bitmap {
    val currentLongestSideSize = max(bitmap.height, bitmap.width)
    // Example: a 4000 by 3000 image with previewSize 400 gives a factor of 0.1 and a 400 by 300
    // preview. Images smaller than previewSize are scaled up, and filtering is off in
    // createScaledBitmap.
    val scalingFactor = pageStorageSettings.previewSize.toDouble() / currentLongestSideSize.toDouble()
    val preview = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scalingFactor).toInt(), (bitmap.height * scalingFactor).toInt(), false)
    saveBitmap(previewFile, preview)
    return preview
  }

  fun createPreviewFromBytes(previewFile: File, image: ByteArray): Bitmap {
    val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
    val currentLongestSideSize = max(bitmap.height, bitmap.width)
    val scalingFactor = pageStorageSettings.previewSize.toDouble() / currentLongestSideSize.toDouble()
    val preview = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scalingFactor).toInt(), (bitmap.height * scalingFactor).toInt(), false)
    saveBitmap(previewFile, preview)
    return preview
  }

  /**
   * Write failures are logged and rethrown to the caller.
   */
  fun saveBitmap(file: File, bitmap: Bitmap) {
    try {
      // JPG maps to JPEG and PNG maps to PNG. The quality value comes from compressionQuality.
      imageFileIOProcessor.writeImage(
        bitmap,
        when (pageStorageSettings.imageFormat) {
          CameraImageFormat.JPG -> Bitmap.CompressFormat.JPEG
          CameraImageFormat.PNG -> Bitmap.CompressFormat.PNG
        },
        pageStorageSettings.compressionQuality,
        file
      )
    } catch (e: IOException) {
      logger.logException(e)
      throw e
    }
  }

  fun saveBitmapFromBytes(file: File, bitmap: ByteArray) {
    val bitmapOptions = BitmapFactory.Options()
    val decodedBitmap = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size, bitmapOptions)
    // The !! throws NullPointerException when the bytes cannot be decoded, before anything is
    // written.
    saveBitmap(file, decodedBitmap!!)
  }

  /**
   * Per-page options. Every field has a default, so Configuration() is equal to createDefault().
   */
  data class Configuration(
    val createPreview: Boolean = true,
    val createDocument: Boolean = true,
    val documentImageSizeLimit: Size = Size(),
    val imageScale: Float = 1.0f,
    val imageOrientation: Int = 0,
    val pageImageSource: PageImageSource = PageImageSource.UNDEFINED
  ) {
    companion object {
      /**
       * JvmStatic exposes the factory to Java callers as a static method.
       */
      @JvmStatic
      @DefaultFactory
      fun createDefault(): Configuration {
        return Configuration()
      }
    }

    /**
     * Image size limit for the page document image. Preview image is controlled by PageStorageSettings.previewSize.
     */
    data class Size(
      val width: Int = Int.MAX_VALUE,
      val height: Int = Int.MAX_VALUE
    ) : Serializable
  }

}
