/*
 * Empty zero-argument callback; invoking it has no effect at all.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal object CameraBottomBarLambda3 : Function0<Unit> {
    override fun invoke() {}
}
