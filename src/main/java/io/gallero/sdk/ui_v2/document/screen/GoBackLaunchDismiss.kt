package io.gallero.sdk.ui_v2.document.screen

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Launches the dismissal of the current scan on the view model's main dispatcher. */
internal class GoBackLaunchDismiss(private val viewModel: DocumentScannerHostViewModel) : () -> Unit { override fun invoke() { viewModel.viewModelScope.launch(viewModel.mainDispatcher) { viewModel.closeScreenAndDeleteDocument() } } }
