/*
 * Shows the user guidance hint in a padded, centered box and reports that box's measured height
 * through a shared Dp state. The class holds the density, the size state, the UI state and the
 * configuration, and its invoke passes them to the private composable. After each layout pass, the
 * listener writes the box height into bottomHintSize. When the UI state changes, the hint text is
 * swapped with an animation through CreditCardUserGuidanceContent.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

@Composable
private fun showCreditCardBottomHint(
    bottomHintSize: MutableState<Dp>,
    density: Density,
    state: State<BaseCreditCardViewModel.UiState>,
    configuration: CreditCardScannerScreenConfiguration,
) {
    val userGuidanceContent = CreditCardUserGuidanceContent(configuration = configuration)
    Box(
        Modifier
            .padding(top = 16.dp)
            .padding(horizontal = 24.dp)
            .wrapContentSize()
            .fillMaxWidth()
            .onGloballyPositioned(
                remember(density) {
                    // The listener is remembered per density, so recompositions reuse the same
                    // callback. It is rebuilt only when the density changes, since its pixel-to-dp
                    // conversion depends on that density.
                    CreditCardBottomHintSizeListener(
                        density = density,
                        bottomHintSize = bottomHintSize
                    )
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The current UI state value is the animation target, so any state change animates the old
        // hint out and the new one in. Reading state.value here also makes this composable
        // recompose on each change.
        AnimatedContent(
            targetState = state.value,
            label = "UserGuidanceText"
        ) {
            // run puts the AnimatedContent scope in reach, so the scope-extension invoke of the
            // guidance content can be called with the target state.
            userGuidanceContent.run { invoke(it) }
        }
    }
}

class CreditCardBottomHintContent(
    private val density: Density,
    private val bottomHintSize: MutableState<Dp>,
    private val state: State<BaseCreditCardViewModel.UiState>,
    private val configuration: CreditCardScannerScreenConfiguration,
) {
    @Composable
    operator fun invoke() {
        showCreditCardBottomHint(
            bottomHintSize = bottomHintSize,
            density = density,
            state = state,
            configuration = configuration
        )
    }
}
