/*
 * Maps ids to formatted data, dropping unmapped ids; result order follows the set's iteration.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

suspend fun barcodesFor(
    ids: Set<String>,
    barcodesFormatted: Map<String, BarcodeFormattedData>,
): List<BarcodeFormattedData> =
    ids.mapNotNull { barcodesFormatted[it] }.toList()
