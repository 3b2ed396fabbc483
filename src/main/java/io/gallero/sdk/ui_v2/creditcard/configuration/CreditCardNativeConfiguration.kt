/*
 * Compose-stable native scanner settings, with continuous scanning off unless set.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import androidx.compose.runtime.Stable

@Stable
data class CreditCardNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)
