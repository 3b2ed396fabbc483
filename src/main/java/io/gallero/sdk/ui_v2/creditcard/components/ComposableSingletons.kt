/*
 * Holds a composable lambda that draws the credit card introduction dialog, using a default intro
 * screen configuration whose title text is replaced before the dialog is built.
 */
package io.gallero.sdk.ui_v2.creditcard.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerIntroScreenConfiguration

object ComposableSingletons {

    val introductionDialogLambda: @Composable () -> Unit =
        {
            val showDialog = remember { mutableStateOf(true) }
            val configuration = CreditCardScannerIntroScreenConfiguration()
            configuration.title.text = "LOOOOOOTEXT"
            CreditCardIntroductionDialog(
                showDialog,
                config = configuration,
            ) {}
        }

}
