package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import coil.fetch.Fetcher

/**
 * CompositionLocal for [ImageUriModel] fetcher factory
 */
val LocalImageFetcherFactory = compositionLocalOf<Fetcher.Factory<ImageUriModel>> {
    // Reading this local with no provider above it throws during composition; there is no fallback
    // factory.
    error("No Fetcher.Factory<GalleroImageUri> provided")
}

/**
 * shortcut for accessing fetcher factory from [LocalImageFetcherFactory]
 */
@Composable
@ReadOnlyComposable
fun galleroImageFetcherFactory(): Fetcher.Factory<ImageUriModel> {
    return LocalImageFetcherFactory.current
}
