/*
 * Native scanner options; continuous scanning is off by default.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import androidx.compose.runtime.Stable

@Stable
data class BarcodeNativeConfiguration(
    val enableContinuousScanning: Boolean = false
)
