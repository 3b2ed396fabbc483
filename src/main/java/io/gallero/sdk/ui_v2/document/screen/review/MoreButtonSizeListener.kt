/*
 * Layout callback that writes the measured width of the positioned element, in pixels, into the
 * shared moreButtonSize state.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.LayoutCoordinates

internal class MoreButtonSizeListener(
    private val moreButtonSize: MutableIntState
) : (LayoutCoordinates) -> Unit {
    override fun invoke(value: LayoutCoordinates) {
        moreButtonSize.intValue = value.size.width
    }
}
