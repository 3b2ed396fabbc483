/*
 * Builds the MRZ example overlay by passing the configuration's mrzExampleOverlay section to
 * mrzExampleLayout.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

@Composable
internal fun MrzExampleOverlayContent(configuration: MrzScannerScreenConfiguration) =
    mrzExampleLayout(configuration.mrzExampleOverlay)
