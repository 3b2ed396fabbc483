package io.gallero.sdk.ui_v2.document.screen

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Launches resetting the loading state on the view model's main dispatcher. */
internal class GoBackLaunchLoadingOff(private val viewModel: DocumentScannerHostViewModel) : () -> Unit { override fun invoke() { viewModel.viewModelScope.launch(viewModel.mainDispatcher) { viewModel.loadingState.value = false } } }
