/*
 * Emits the first imported URI, or null if none, to uriEvents.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri

internal suspend fun emitPictureImportResult(
    hostViewModel: DocumentScannerHostViewModel,
    uris: List<Uri?>,
) {
    hostViewModel.uriEvents.emit(uris.firstOrNull())
}
