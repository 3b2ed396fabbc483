package io.gallero.sdk.ui_v2.mrz.configuration

import androidx.compose.runtime.Immutable

/**
 * Defines native specific configuration parameters.
 * @property enableContinuousScanning Whether continuous scanning is enabled.
 */
@Immutable
public data class MrzNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)
