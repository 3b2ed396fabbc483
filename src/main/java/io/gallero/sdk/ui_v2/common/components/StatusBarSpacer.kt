/*
 * Adds a full-width spacer as tall as the platform status bar, but only when the current top-bar
 * configuration enables it. The height is read from the system dimension resource and converted
 * from pixels to dp with the current density.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity

/**
 * A composable which adds a spacer with the height of the status bar.
 *
 * The [GalleroTopBarConfiguration.statusBarSpacerEnabled] determines if the spacer is shown.
 */
@Composable
fun StatusBarSpacer() {
    if (LocalGalleroTopBarConfiguration.current.statusBarSpacerEnabled) {
        val density = LocalDensity.current
        val context = LocalContext.current
        // The lookup runs once and is reused on recomposition; if the name is not found,
        // getIdentifier returns zero.
        val statusBarHeightId = remember {
            context.resources
                .getIdentifier("status_bar_height", "dimen", "android")
        }

        // The pixel size is converted inside the density scope; for example, 72 px at density 3
        // gives 24 dp.
        val statusBarHeight = remember {
            density.run {
                context.resources.getDimensionPixelSize(statusBarHeightId).toDp()
            }
        }
        Spacer(Modifier.height(statusBarHeight).fillMaxWidth())
    }
}
