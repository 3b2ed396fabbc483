/*
 * Holds one shared composable lambda, run as a lazy list item, that only emits NavBarSpacer.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.common.components.NavBarSpacer

internal object ComposableSingletonsFindAndPickBottomSheetKt {

    @JvmField
    val lambda_1: @Composable LazyItemScope.() -> Unit =
        {
            NavBarSpacer()
        }
}
