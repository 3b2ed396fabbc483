package io.gallero.sdk.ui_v2.common.utils

import coil.fetch.Fetcher

/**
 * Holds the loader of the SDK's image files ([ImageUriModel]) that a screen's component injects,
 * for the screen to provide as [LocalImageFetcherFactory].
 */
class ImageFetcherFactoryHolder {
    lateinit var factory: Fetcher.Factory<ImageUriModel>
}
