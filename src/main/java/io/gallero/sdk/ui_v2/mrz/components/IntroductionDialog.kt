package io.gallero.sdk.ui_v2.mrz.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerIntroScreenConfiguration

/**
 * Starts with the dialog shown, state kept across recompositions; confirming does nothing here.
 */
private val introductionDialogContent: @Composable () -> Unit = {
    val showDialog = remember { mutableStateOf(true) }
    MrzIntroductionDialog(
        showDialog = showDialog,
        configuration = MrzScannerIntroScreenConfiguration(),
        onConfirm = {}
    )
}
