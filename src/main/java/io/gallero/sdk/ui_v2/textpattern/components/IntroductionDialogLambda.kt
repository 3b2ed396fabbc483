/*
 * Defines a composable lambda that opens the text-pattern intro dialog with a retitled default
 * configuration.
 */
package io.gallero.sdk.ui_v2.textpattern.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerIntroScreenConfiguration

val introductionDialogLambda: @Composable () -> Unit = {
    val showDialog = remember { mutableStateOf(true) }
    val configuration = TextPatternScannerIntroScreenConfiguration().apply {
        title.text = "LOOOOOOTEXT"
    }

    TextPatternIntroductionDialog(showIntroDialog = showDialog, config = configuration, onIntroDialogDismiss = {  })
}
