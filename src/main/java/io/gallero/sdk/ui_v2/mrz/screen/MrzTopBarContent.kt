/*
 * Returns the MRZ scanner's top bar as a composable lambda built on the common top bar. The back
 * action always reports CancelScanning to the given callback, and an optional help icon button,
 * passed as the bar's content, asks the view model to show user guidance.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.mrz.R
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

internal fun MrzTopBarContent(
    config: MrzScannerScreenConfiguration,
    onMrzScannerClosed: (ScannerCloseResult) -> Unit,
    viewModel: BaseMrzViewModel
): @Composable () -> Unit = {
    GalleroCommonTopBar(
        modifier = Modifier,
        config = config.topBar,
        goBack = { onMrzScannerClosed(CancelScanning) },
    ) {
        // When the configuration hides the help button, the bar gets no extra content.
        if (config.topBarOpenIntroScreenButton.visible) {
            // The description is resolved here and set on the button's semantics; the icon itself
            // passes an empty description, so the button carries the spoken label.
            val contentDescription = config.topBarOpenIntroScreenButton.accessibilityDescription.textValue
            // The button is enabled only while overlayVisible holds true, and collectAsState
            // recomposes it on every change.
            IconButton(
                onClick = viewModel::showUserGuidance,
                modifier = Modifier.semantics(mergeDescendants = false) {
                    this.contentDescription = contentDescription
                    role = Role.Button
                },
                enabled = viewModel.overlayVisible.collectAsState().value
            ) {
                // The icon takes its tint from the configured color, resolved through
                // colorOrPalette.
                Icon(
                    painterResource(id = R.drawable.ic_help_outline_24),
                    "",
                    tint = config.topBarOpenIntroScreenButton.color.colorOrPalette()
                )
            }
        }
    }
}
