/*
 * Pairs an item uuid with a count and a maxCount that defaults to Int.MAX_VALUE.
 */
package io.gallero.sdk.ui_v2.barcode.common.model

data class ManualEditDialogData(
    val uuid: String,
    val count: Int,
    val maxCount: Int = Int.MAX_VALUE,
)
