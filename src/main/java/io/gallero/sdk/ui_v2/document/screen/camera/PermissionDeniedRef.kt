/*
 * Exposes the view model's permission-denial handler as a no-argument function value.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class PermissionDeniedRef(private val viewModel: DocumentCameraViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onPermissionDeny()
    }
}
