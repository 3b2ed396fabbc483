package io.gallero.sdk.ui.camera

/**
 * Whether the SDK's camera screens may open the camera (GalleroSDKInitializer.setCameraEnabled).
 */
data class CameraSettings(val cameraEnabled: Boolean)
