/*
 * A zero-argument callback whose invoke has an empty body.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal object PreviewEmptyAction2 : () -> Unit {
    override fun invoke() {}
}
