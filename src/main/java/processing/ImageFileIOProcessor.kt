package processing

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

/**
 * Loads the SDK's image files as bitmaps, through the processor's own streams.
 */
interface ImageFileIOProcessor : BaseFileIOProcessor {
    @Throws(IOException::class)
    fun loadBitmap(file: File, options: BitmapFactory.Options?): Bitmap? =
        openInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }
}
