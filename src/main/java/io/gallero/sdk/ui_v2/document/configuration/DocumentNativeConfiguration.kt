/*
 * Provides composition locals for document capture screens: an optional builder that transforms a
 * DocumentNativeConfiguration, a default configuration, and a mutable animation metadata map.
 * Builders are chained by the extension function, which runs the receiver first and the other
 * builder second. TopBar passes the title, color, cancel button, icon and actions from a
 * GalleroLocalTopBar to GalleroDynamicTopBar at full width.
 */
package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.components.GalleroDynamicTopBar

/**
 * By default this holds the identity builder, which returns its input unchanged. The nullable type
 * lets a provider supply no builder at all.
 */
val LocalDocumentAutoCaptureNativeConfigurationBuilder =
  compositionLocalOf<((DocumentNativeConfiguration) -> DocumentNativeConfiguration)?> {
    {
        documentAutoCaptureNativeConfiguration ->
      documentAutoCaptureNativeConfiguration
    }
  }

fun ((DocumentNativeConfiguration) -> DocumentNativeConfiguration)?.combineWithDocumentAutoCaptureNativeConfigurationBuilder(
  other: ((DocumentNativeConfiguration)-> DocumentNativeConfiguration)
): ((DocumentNativeConfiguration) -> DocumentNativeConfiguration)? {
  if (this == null){
    return other
  }else{
    // Composition order: if this sets one field and other sets another, the result applies this
    // first and then other.
    return {
      other(this(it))
    }
  }
}

@Stable
data class DocumentNativeConfiguration(
    val testField: Boolean = false
)

internal val LocalDocumentNativeConfiguration =
    compositionLocalOf { DocumentNativeConfiguration() }
internal val LocalDocumentAnimationMetadata = compositionLocalOf { mutableMapOf<String, Any>() }

@Composable
internal fun TopBar(
    config: GalleroLocalTopBar,
    backButtonEnabled: Boolean = true,
    goBack: () -> Unit
) {
    config.let { topBarConfiguration ->
        GalleroDynamicTopBar(
            modifier = Modifier.fillMaxWidth(),
            title = topBarConfiguration.title(),
            backgroundColor = topBarConfiguration.color,
            cancelButtonEnabled = backButtonEnabled,
            cancelButton = topBarConfiguration.cancelButton(),
            goBack = { goBack() },
            navBackIcon = topBarConfiguration.cancelButtonIcon(),
            actions = topBarConfiguration.actions,
        )
    }
}
