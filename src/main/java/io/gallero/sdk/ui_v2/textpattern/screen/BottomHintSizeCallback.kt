/*
 * Converts a measured layout's height into Dp with the given density and writes it into Compose
 * state owned by the caller.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class BottomHintSizeCallback(
    private val density: Density,
    private val bottomHintSize: MutableState<Dp>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // Only the height is kept, and each new layout pass overwrites the previous value.
        bottomHintSize.value = with(density) { layoutCoordinates.size.height.toDp() }
    }
}
