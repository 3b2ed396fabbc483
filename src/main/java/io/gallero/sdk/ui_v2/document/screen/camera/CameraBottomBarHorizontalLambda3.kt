/*
 * Zero-argument callback that does nothing and simply returns Unit.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal object CameraBottomBarHorizontalLambda3 : Function0<Unit> {
    override fun invoke(): Unit = Unit
}
