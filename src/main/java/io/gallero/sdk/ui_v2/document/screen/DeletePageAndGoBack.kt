package io.gallero.sdk.ui_v2.document.screen

/** Navigates back after a page has been deleted. */
internal class DeletePageAndGoBack(private val viewModel: DocumentScannerHostViewModel) : () -> Unit { override fun invoke() { viewModel.goBack() } }
