/*
 * Holds one shared composable lambda that draws ProgressTop with whatever Modifier the caller
 * passes in.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletonsBarcodeInfoDialogKt {

    @JvmField
    val lambda_1: @Composable (Modifier) -> Unit =
        { modifier ->
            ProgressTop(modifier)
        }
}
