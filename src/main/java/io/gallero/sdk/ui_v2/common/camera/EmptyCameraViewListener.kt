package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.ui.camera.GalleroCameraXView

/**
 * A callback taking a camera view that ignores it and does nothing.
 */
internal object EmptyCameraViewListener : (GalleroCameraXView) -> Unit {
    override fun invoke(view: GalleroCameraXView) {
    }
}
