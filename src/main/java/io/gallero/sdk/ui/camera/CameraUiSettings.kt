package io.gallero.sdk.ui.camera

/**
 * How the SDK's camera screens show the camera: through the CameraX-based [GalleroCameraXView]
 * ([useCameraX]), the camera view the SDK has.
 */
class CameraUiSettings(private val cameraX: Boolean = true) {
    fun useCameraX(): Boolean = cameraX
}
