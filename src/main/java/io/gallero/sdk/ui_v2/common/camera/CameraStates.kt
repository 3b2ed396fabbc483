package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction

/**
 * Takes a picture; [hideOverlay] says whether the overlay is hidden while the picture is taken.
 */
object TakePictureAction : ActionBarAction {
    val hideOverlay: Boolean = false
}

/**
 * The camera's zoom: [zoomFactor], and whether it was set by the screen ([isSet]) rather than by a
 * pinch on the camera, which has applied it already.
 */
data class ZoomState(val zoomFactor: Float, val isSet: Boolean)

/** Whether the camera screen is showing (the camera runs) or paused. */
enum class ScreenState {
    Active,
    Paused,
}
