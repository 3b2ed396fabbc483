/*
 * Supplies the review view model's fileIOProcessor, reading the property anew each time it is
 * invoked.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import io.gallero.sdk.persistence.fileio.FileIOProcessor

internal class FileIOProcessorProvider(
    private val viewModel: ReviewViewModel
) : () -> FileIOProcessor {
    override fun invoke(): FileIOProcessor {
        return viewModel.fileIOProcessor
    }
}
