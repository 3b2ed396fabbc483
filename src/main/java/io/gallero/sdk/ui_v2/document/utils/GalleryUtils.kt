/*
 * Turns images picked through a gallery intent into bitmaps. extractUris collects the picked Uris.
 * toBitmap then reads the EXIF orientation from one stream and decodes the image from a second
 * stream. Finally, rotateAndDownscale turns the bitmap upright and caps its longest side at 4096
 * pixels. The content is opened twice because the EXIF read consumes the first stream, which use
 * then closes.
 */
package io.gallero.sdk.ui_v2.document.utils

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.IOException
import kotlin.math.max

/**
 * Only the three plain rotations map to an angle. Flipped, transposed, undefined and unknown
 * orientations all map to 0, so those images are not rotated.
 */
private fun orientationToDegrees(exifOrientation: Int): Int = when (exifOrientation) {
    ExifInterface.ORIENTATION_ROTATE_90 -> 90
    ExifInterface.ORIENTATION_ROTATE_180 -> 180
    ExifInterface.ORIENTATION_ROTATE_270 -> 270
    else -> 0
}

/**
 * When clipData is present, its items without a Uri are dropped, so an empty list can result.
 * Without clipData, the single data Uri is wrapped, and that Uri may be null.
 */
fun extractUris(data: Intent): List<Uri?> {
    return data.clipData?.let {
        (0 until it.itemCount).mapNotNull { index ->
            it.getItemAt(index)?.uri
        }
    } ?: listOf(data.data)
}

fun Bitmap.rotateAndDownscale(degrees: Int): Bitmap {
    val maxSize = 4096
    val currentWidth = width
    val currentHeight = height
    val imageExceedsSizeLimit = currentWidth > maxSize || currentHeight > maxSize

    // Without rotation or an oversized side, the same bitmap is returned and no copy is made.
    return if (degrees != 0 || imageExceedsSizeLimit) {
        val matrix = Matrix()
        if (degrees != 0) {
            matrix.setRotate(degrees.toFloat(), currentWidth / 2f, currentHeight / 2f)
        }
        // Scaling is applied after rotation and uses the longer side. For example, 8000x6000 gives
        // 4096/8000 = 0.512, about 4096x3072.
        if (imageExceedsSizeLimit) {
            val size = max(currentWidth, currentHeight)
            val scale = (maxSize.toFloat() / size)
            matrix.postScale(scale, scale)
        }
        // filter is false, so scaling uses no bilinear filtering.
        Bitmap.createBitmap(this, 0, 0, currentWidth, currentHeight, matrix, false)
    } else {
        this
    }
}

fun Uri.toBitmap(contentResolver: ContentResolver, onException: (Exception) -> Unit = {}): Bitmap? {
    try {
        // If the resolver returns no stream, !! throws a NullPointerException, which the
        // IOException handler does not catch.
        val degrees = contentResolver.openInputStream(this)!!.use {
            val exifInterface = ExifInterface(it)
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            orientationToDegrees(orientation)
        }
        // If decodeStream cannot decode the data, it yields null, and this returns null without
        // calling onException.
        return contentResolver.openInputStream(this).use {
            BitmapFactory.decodeStream(it)
        }?.rotateAndDownscale(degrees)
    } catch (e: IOException) {
        // Only IOExceptions reach onException, after which null is returned.
        onException(e)
    }
    return null
}
