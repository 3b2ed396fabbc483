package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.IntSize

/** Invokes the sheet slot with the full layout size. */
internal class GalleroScaffoldSheetFullPlaceable(
    private val sheet: @Composable
        (IntSize.() -> Unit),
    private val layoutWidth: Int,
    private val layoutHeight: Int,
) : @Composable () -> Unit {
    /**
     * The receiver is the whole layout size, not the sheet's measured size.
     */
    @Composable
    override fun invoke() = sheet(IntSize(layoutWidth, layoutHeight))
}
