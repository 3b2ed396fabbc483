/*
 * Suspending extension on TakePictureAction that calls takePicture(false) on cameraView.
 */
package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.ui.camera.GalleroCameraXView

internal suspend fun TakePictureAction.capturePicture(cameraView: GalleroCameraXView) {
    cameraView.takePicture(false)
}
