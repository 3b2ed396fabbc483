/*
 * Sums each mapped id's count; unmapped ids are skipped, and no matches give 0.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

suspend fun countBarcodes(
    ids: Set<String>,
    barcodesFormatted: Map<String, BarcodeFormattedData>,
): Int =
    ids.mapNotNull { barcodesFormatted[it] }.sumOf { it.count }
