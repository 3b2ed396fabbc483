/*
 * When invoked, fades out the camera view's frozen overlay.
 */
package io.gallero.sdk.ui.camera

internal class ViewRefreshAction(private val view: GalleroCameraXView) : () -> Unit {
    override fun invoke() = view.fadeOutFrozenOverlay()
}
