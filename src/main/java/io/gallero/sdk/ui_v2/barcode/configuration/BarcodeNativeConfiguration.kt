package io.gallero.sdk.ui_v2.barcode.configuration

import androidx.compose.runtime.f1_2

/**
 * Immutable. Continuous scanning stays off unless it is set explicitly.
 */
@f1_2
data class BarcodeNativeConfiguration(
    val enableContinuousScanning: Boolean = false
)
