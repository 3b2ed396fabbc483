/*
 * Places the text-pattern action bar across the full available width and passes the screen
 * configuration and view model through unchanged.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

@Composable
internal fun TextPatternActionBarSection(
    config: TextPatternScannerScreenConfiguration,
    viewModel: BaseTextPatternViewModel,
) {
    TextPatternActionBar(
        modifier = Modifier.fillMaxWidth(),
        configuration = config,
        viewModel = viewModel,
    )
}
