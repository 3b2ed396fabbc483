/*
 * Wraps the MRZ action bar in a composable lambda for a host slot, filling all the space that slot
 * gives it and passing the given configuration and view model through.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

internal fun MrzActionBarContent(
    config: MrzScannerScreenConfiguration,
    viewModel: BaseMrzViewModel
): @Composable () -> Unit = {
    mrzActionBar(
        modifier = Modifier.fillMaxSize(),
        configuration = config,
        viewModel = viewModel
    )
}
