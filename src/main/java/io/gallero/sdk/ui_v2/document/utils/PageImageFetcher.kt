package io.gallero.sdk.ui_v2.document.utils

import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.utils.ImageUriModel
import okio.buffer
import okio.source
import java.io.File

/**
 * Loads the image of a page (its file URI, see ImageUriModel) for the document screens' image
 * views, read through the SDK's [FileIOProcessor], which decrypts the file when the SDK stores
 * its files encrypted.
 */
class PageImageFetcherFactory(private val fileIOProcessor: FileIOProcessor) : Fetcher.Factory<ImageUriModel> {

    override fun create(data: ImageUriModel, options: Options, imageLoader: ImageLoader): Fetcher =
        Fetcher { fetch(data, options) }

    private fun fetch(data: ImageUriModel, options: Options): FetchResult {
        val file = File(requireNotNull(data.uri.path) { "Not a file URI: ${data.uri}" })
        val source = fileIOProcessor.openInputStream(file).source().buffer()
        return SourceResult(
            source = ImageSource(source, options.context),
            mimeType = null,
            dataSource = DataSource.DISK,
        )
    }
}
