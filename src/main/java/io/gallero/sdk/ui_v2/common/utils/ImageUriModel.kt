package io.gallero.sdk.ui_v2.common.utils

import android.net.Uri

/**
 * An SDK image file to load with Coil through the SDK's own fetcher (LocalImageFetcherFactory),
 * which reads it with the SDK's file processor (so encrypted files load too).
 */
data class ImageUriModel(val uri: Uri)
