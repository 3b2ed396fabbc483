/*
 * Supplies the auto-mirrored filled back-arrow vector, which flips horizontally in right-to-left
 * layouts, from a stateless singleton.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.graphics.vector.ImageVector

internal object MoreButtonIcon : () -> ImageVector {
    override fun invoke(): ImageVector {
        return Icons.AutoMirrored.Filled.ArrowBack
    }
}
