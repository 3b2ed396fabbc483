/*
 * Renders the camera hint for one UI state inside an AnimatedContent scope, serving as the content
 * of the bottom hint's animation. The class holds the configuration, and its scope-extension
 * invoke takes the state on each call. The private composable builds the hint from the configured
 * user guidance visibility, background and title style.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

@Composable
private fun AnimatedContentScope.showCreditCardUserGuidance(
    configuration: CreditCardScannerScreenConfiguration,
    step: BaseCreditCardViewModel.UiState,
) {
    // When getUserGuidanceString returns null for a state, no hint is composed. Otherwise the
    // configured title is copied with only its text replaced by the message.
    getUserGuidanceString(step, configuration)?.let { message ->
        GalleroCameraHint(
            modifier = Modifier.wrapContentSize(),
            configuration.scanStatusUserGuidance.visibility,
            configuration.scanStatusUserGuidance.background,
            configuration.scanStatusUserGuidance.title.copy(text = message)
        )
    }
}

internal class CreditCardUserGuidanceContent(
    private val configuration: CreditCardScannerScreenConfiguration,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(step: BaseCreditCardViewModel.UiState) {
        showCreditCardUserGuidance(
            configuration = configuration,
            step = step
        )
    }
}
