/*
 * Provides a preview entry point that renders ReviewScreenLayoutEntry with a default
 * configuration, the preview flag set, no view model, no document images and the first page
 * selected.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.common.utils.previewColor
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * A new MutableSharedFlow is created each time the lambda runs, and nothing here emits to it.
 */
internal object ReviewScreenViewComposableSingletons {
    /**
     * Review screen with the default configuration and no pages.
     */
    @JvmField
    val previewLambda: @Composable () -> Unit = {
        ReviewScreenLayoutEntry(
            configuration = ReviewScreenConfiguration(),
            documentImage = emptyList(),
            numberOfPages = 3,
            color = previewColor(),
            isPreview = true,
            selectedPageIndex = 0,
            onRetry = {},
            onCancel = { throw NotImplementedError() },
            viewModel = null,
            events = MutableSharedFlow()
        )
    }
}
