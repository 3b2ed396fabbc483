/*
 * Provides the native configuration through a composition local, whose fallback is a default
 * instance with continuous scanning off.
 */
@file:JvmName("CreditCardNativeConfigurationKt")

package io.gallero.sdk.ui_v2.creditcard.configuration

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalCreditCardNativeConfiguration: ProvidableCompositionLocal<CreditCardNativeConfiguration> = compositionLocalOf {
    CreditCardNativeConfiguration()
}
