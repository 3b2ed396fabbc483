/*
 * Shows the configured finder-view guidance hint in a padded, full-width, centred box and reports
 * the box's measured height. GalleroCameraHint takes its visibility, background and title from
 * config.finderViewUserGuidance. On each layout, BottomHintSizeTracker writes the height into
 * bottomHintSize, so any composable reading the same state can adjust its own layout.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

@Composable
internal fun BottomUserGuidanceHint(
    density: Density,
    bottomHintSize: MutableState<Dp>,
    config: MrzScannerScreenConfiguration
) {

    // The tracker is remembered with density as its key, so the same callback instance is reused
    // across recompositions until density changes.
    val modifier = Modifier
        .padding(top = 16.dp)
        .padding(horizontal = 24.dp)
        .fillMaxWidth()
        .wrapContentHeight()
        .onGloballyPositioned(remember(density) { BottomHintSizeTracker(density, bottomHintSize) })

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        GalleroCameraHint(
            modifier = Modifier.wrapContentHeight(),
            visible = config.finderViewUserGuidance.visible,
            background = config.finderViewUserGuidance.background,
            text = config.finderViewUserGuidance.title,
        )
    }
}
