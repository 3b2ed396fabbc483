/*
 * Holds one shared composable lambda for a lazy list item whose only content is NavBarSpacer.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.common.components.NavBarSpacer

internal object ComposableSingletonsMultipleBarcodesBottomSheetKt {

    @JvmField
    val lambda_1: @Composable LazyItemScope.() -> Unit =
        {
            NavBarSpacer()
        }
}
