package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * The default is the identity builder, which returns the configuration unchanged.
 */
val LocalDocumentAutoCaptureNativeConfigurationBuilder =
  compositionLocalOf<((DocumentAutoCaptureNativeConfiguration) -> DocumentAutoCaptureNativeConfiguration)?> {
    {
        documentAutoCaptureNativeConfiguration ->
      documentAutoCaptureNativeConfiguration
    }
  }

/**
 * A null receiver yields other alone. Otherwise the receiver runs first and other is applied to
 * its result.
 */
fun ((DocumentAutoCaptureNativeConfiguration) -> DocumentAutoCaptureNativeConfiguration)?.combineWithDocumentAutoCaptureNativeConfigurationBuilder(
  other: ((DocumentAutoCaptureNativeConfiguration)-> DocumentAutoCaptureNativeConfiguration)
): ((DocumentAutoCaptureNativeConfiguration) -> DocumentAutoCaptureNativeConfiguration)? {
  if (this == null){
    return other
  }else{
    return {
      other(this(it))
    }
  }
}
