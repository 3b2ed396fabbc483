/*
 * Renders preview content through GalleroPreview with the palette and localized strings of a
 * default DocumentScanningFlow, unless the caller passes its own.
 */
package io.gallero.sdk.ui_v2.document.utils

import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.utils.GalleroPreview
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings

private val defaultScanningFlow = DocumentScanningFlow()

/**
 * A null mappedStrings, whether passed in or produced by the default, becomes an empty map, while
 * a null palette is passed through as it is.
 */
@Composable
fun GalleroDocumentPreview(
    palette: Palette? = defaultScanningFlow.palette,
    mappedStrings: Map<String, String>? = defaultScanningFlow.localization.mappedStrings(),
    content: @Composable () -> Unit
) = GalleroPreview(palette, mappedStrings ?: emptyMap(), content)
