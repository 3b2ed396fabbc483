/*
 * Builds the scanner's top bar on the shared top bar component. Its back action closes the scanner
 * with a cancellation result. A help icon button is added to the actions slot only when the
 * configuration marks it visible. That button's accessibility label and tint come from
 * configuration, and its enabled state is collected from the view model.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.textpattern.R
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

@Composable
internal fun TextPatternTopBar(
    config: TextPatternScannerScreenConfiguration,
    onTextPatternScannerClosed: (ScannerCloseResult) -> Unit,
    viewModel: BaseTextPatternViewModel,
) {
    val topBarCfg: TopBarConfiguration = config.topBar
    // Remembered per callback, so the same lambda instance is reused across recompositions until
    // onTextPatternScannerClosed changes.
    val closeOnClick = remember(onTextPatternScannerClosed) {
        { onTextPatternScannerClosed(CancelScanning) }
    }
    GalleroCommonTopBar(Modifier,
        config = topBarCfg,
        goBack = closeOnClick,
        actions = {
            if (config.topBarOpenIntroScreenButton.visible) {
                val helpCd = config.topBarOpenIntroScreenButton.accessibilityDescription.textValue
                // Keyed on the label text, so this block is rebuilt only when the label changes.
                val helpSemantics: SemanticsPropertyReceiver.() -> Unit = remember(helpCd) {
                    {
                        contentDescription = helpCd
                        role = Role.Button
                    }
                }
                val helpDesc = Modifier.semantics(properties = helpSemantics)
                // Collected as Compose state, so each new busy value recomposes the button and
                // updates its enabled flag.
                val canOpenIntro by viewModel.busy.collectAsState()
                IconButton(
                    onClick = viewModel::startScanning,
                    modifier = helpDesc,
                    enabled = canOpenIntro,
                ) {
                    // The icon's own description is empty, which leaves the button's semantics as
                    // the single spoken label.
                    Icon(
                        painter = painterResource(R.drawable.ic_help_outline_24),
                        contentDescription = "",
                        tint = config.topBarOpenIntroScreenButton.color.colorOrPalette(),
                    )
                }
            }
        })
}
