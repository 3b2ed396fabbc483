/*
 * Supplies the NavController to composables below a provider; reading it without a provider
 * throws.
 */
package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.navigation.NavController

internal val LocalNavControllerProvider: ProvidableCompositionLocal<NavController> = compositionLocalOf<NavController> {
    error("No NavHostController provided")
}
