/*
 * Exposes the native configuration to Compose, and readers without a provider get
 * MrzNativeConfiguration() with continuous scanning disabled.
 */
@file:JvmName("MrzNativeConfigurationKt")

package io.gallero.sdk.ui_v2.mrz.configuration

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalMrzNativeConfiguration: ProvidableCompositionLocal<MrzNativeConfiguration> =
    compositionLocalOf<MrzNativeConfiguration> {
        MrzNativeConfiguration()
    }
