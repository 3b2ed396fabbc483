/*
 * Singleton no-argument function that does nothing, for use as an empty callback.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
