package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.components.GalleroDynamicTopBar

/**
 * Without a provider, readers get a default-constructed configuration.
 */
internal val LocalDocumentNativeConfiguration =
    compositionLocalOf { DocumentNativeConfiguration() }
/**
 * Readers recompose only when a different value is provided; editing this mutable map in place
 * does not notify them.
 */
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
            backButtonEnabled = backButtonEnabled,
            cancelButton = topBarConfiguration.cancelButton(),
            cancelCallback = { goBack() },
            cancelIcon = topBarConfiguration.cancelButtonIcon(),
            actions = topBarConfiguration.actions,
        )
    }
}
