package io.gallero.sdk.ui_v2.common.animation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import io.gallero.sdk.camera.FrameHandlerBase
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.ByteArrayOutputStream

/**
 * Freezes the camera preview: as a frame handler of the camera it keeps the latest preview frame;
 * [setAnimating] (true) puts that frame, as an upright bitmap, into [frozenPreview], which the
 * scanner screens show over the camera (and blur the screen behind while it is set); false clears
 * it again.
 */
class FrozenPreviewAnimator(private val frozenPreview: MutableStateFlow<Bitmap?>) : FrameHandlerBase() {

    @Volatile
    private var latestFrame: PreviewFrame? = null

    @Volatile
    private var animating = false

    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        latestFrame = previewFrame
        // The frame is only looked at, never taken: the other handlers still get it.
        return false
    }

    fun setAnimating(animating: Boolean) {
        if (this.animating == animating) return
        this.animating = animating
        frozenPreview.value = if (animating) latestFrame?.let(::toBitmap) else null
    }

    private fun toBitmap(frame: PreviewFrame): Bitmap? {
        val jpeg = ByteArrayOutputStream().use { out ->
            YuvImage(frame.data, ImageFormat.NV21, frame.width, frame.height, null)
                .compressToJpeg(Rect(0, 0, frame.width, frame.height), 90, out)
            out.toByteArray()
        }
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return null
        if (frame.frameOrientation % 360 == 0) return bitmap
        val rotation = Matrix().apply { postRotate(frame.frameOrientation.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotation, true)
    }
}
