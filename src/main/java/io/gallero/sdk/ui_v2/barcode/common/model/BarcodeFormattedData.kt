/*
 * Holds what one barcode row displays: its text, an optional image, its counts, its loading, error
 * and highlight flags, and the source item.
 */
package io.gallero.sdk.ui_v2.barcode.common.model

import android.graphics.Bitmap

import androidx.compose.runtime.Stable

import io.gallero.sdk.barcode.BarcodeItem

@Stable
data class BarcodeFormattedData(
    val uuid: String,
    val title: String,
    val subtitle: String,
    val barcodeImage: String? = null,
    val barcodeImageBitmap: Bitmap? = null,
    val count: Int = 1,
    val expectedCount: Int = Int.MAX_VALUE,
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val barcodeItem: BarcodeItem? = null,
    val timestamp: Long? = null,
    val isHighlighted: Boolean = false,
)
