/*
 * Draws the filled MoreVert icon tinted with the configured topBarMoreButton color; the icon's own
 * description is empty because MoreButtonVisibilityContent sets the label on the enclosing button.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable

internal class MoreButtonContent(
    private val viewModel: ReviewViewModel
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = "",
            tint = viewModel.config.topBarMoreButton.color.colorOrPalette()
        )
    }
}
