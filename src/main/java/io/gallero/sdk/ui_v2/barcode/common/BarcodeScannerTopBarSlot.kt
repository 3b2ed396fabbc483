/*
 * Renders the shared top bar for the barcode scanner from the configured top bar settings, turning
 * its back action into a CancelScanning close result.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar

@Composable
internal fun BarcodeScannerTopBarSlot(
    configuration: BarcodeScannerScreenConfiguration,
    onBarcodeScannerClosed: (ScannerCloseResult) -> Unit
) {
    // The goBack lambda is remembered keyed on onBarcodeScannerClosed, so a new lambda is created
    // only when that callback changes.
    GalleroCommonTopBar(
        Modifier,
        config = configuration.topBar,
        goBack = remember(onBarcodeScannerClosed) {
            {
                onBarcodeScannerClosed.invoke(
                    CancelScanning
                )
            }
        }
    )
}
