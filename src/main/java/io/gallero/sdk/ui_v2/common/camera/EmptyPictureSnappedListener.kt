package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.camera.CaptureInfo

/**
 * A picture-snapped callback that drops the image bytes and the capture info.
 */
internal object EmptyPictureSnappedListener : (ByteArray, CaptureInfo) -> Unit {
    override fun invoke(image: ByteArray, captureInfo: CaptureInfo) {
    }
}
