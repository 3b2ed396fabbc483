/*
 * Serves as an onGloballyPositioned callback that stores a layout's measured height as dp in
 * shared state. For example, a 96 px height at density 2 is stored as 48 dp.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class CreditCardBottomHintSizeListener(
    private val density: Density,
    private val bottomHintSize: MutableState<Dp>,
) : (LayoutCoordinates) -> Unit {
    override operator fun invoke(layoutCoordinates: LayoutCoordinates) {
        bottomHintSize.value = with(density) {
            layoutCoordinates.size.height.toDp()
        }
    }
}
