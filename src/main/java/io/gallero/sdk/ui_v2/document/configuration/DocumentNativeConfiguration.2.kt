package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.runtime.f1_2

/**
 * Unlike the other configurations here, it is not Parcelable and has no JSON conversion.
 */
@f1_2
data class DocumentNativeConfiguration(
    val testField: Boolean = false
)
