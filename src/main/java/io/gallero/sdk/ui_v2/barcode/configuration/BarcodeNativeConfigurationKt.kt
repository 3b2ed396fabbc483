/*
 * Compose local giving a default BarcodeNativeConfiguration, with continuous scanning off, when no
 * provider supplies one.
 */
@file:JvmName("BarcodeNativeConfigurationKt")

package io.gallero.sdk.ui_v2.barcode.configuration

import androidx.compose.runtime.compositionLocalOf

internal val LocalBarcodeNativeConfiguration =
    compositionLocalOf { BarcodeNativeConfiguration() }
