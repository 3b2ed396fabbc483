/*
 * A provider that returns the constant 7 on every call.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal object PreviewSevenProvider : () -> Int {
    override fun invoke() = 7
}
