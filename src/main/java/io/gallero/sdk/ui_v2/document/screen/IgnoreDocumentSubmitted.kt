/*
 * A document-submitted handler that takes the id and does nothing.
 */
package io.gallero.sdk.ui_v2.document.screen

internal object IgnoreDocumentSubmitted : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
