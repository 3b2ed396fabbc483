/*
 * Wraps a plain callback that takes a document id as a suspend function, passing the id through
 * unchanged.
 */
package io.gallero.sdk.ui_v2.document.screen

internal class DocumentSubmittedCallback(
    private val onDocumentSubmitted: (String) -> Unit,
) : suspend (String) -> Unit {
    override suspend fun invoke(documentUuid: String) {
        onDocumentSubmitted(documentUuid)
    }
}
