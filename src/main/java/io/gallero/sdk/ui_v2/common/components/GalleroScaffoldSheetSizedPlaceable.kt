package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.IntSize

/** Invokes the sheet slot with the sheet's own size. */
internal class GalleroScaffoldSheetSizedPlaceable(
    private val sheet: @Composable
        (IntSize.() -> Unit),
    private val sheetWidth: Int,
    private val sheetHeight: Int,
) : @Composable () -> Unit {
    /**
     * The receiver is the sheet's own measured size, not the layout size.
     */
    @Composable
    override fun invoke() = sheet(IntSize(sheetWidth, sheetHeight))
}
