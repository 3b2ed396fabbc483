package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.runtime.Stable

/**
 * Unlike the other configurations here, it is not Parcelable and has no JSON conversion.
 */
@Stable
data class DocumentNativeConfiguration(
    val testField: Boolean = false
)
