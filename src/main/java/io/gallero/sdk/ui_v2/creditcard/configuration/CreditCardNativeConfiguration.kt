package io.gallero.sdk.ui_v2.creditcard.configuration

import androidx.compose.runtime.f1_2

/**
 * Continuous scanning stays off unless a caller sets it.
 */
@f1_2
data class CreditCardNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)
