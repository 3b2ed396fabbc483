/*
 * Draws the scanning progress animation around a finder rectangle supplied by the caller. The
 * class keeps the configuration and view model, takes the finder bounds on each invoke, and
 * forwards all three to the private composable. That composable follows the view model's overlay
 * visibility to show or hide the polygon. It also takes the outline's corner radius from the view
 * finder style.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.IntRect
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.FinderStrokedStyle
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

@Composable
private fun showCreditCardProgressAnimation(
    configuration: CreditCardScannerScreenConfiguration,
    viewModel: BaseCreditCardViewModel,
    finder: IntRect,
) {
    // collectAsState recomposes this composable each time the overlay visibility flow emits, which
    // turns the polygon on or off.
    val overlayVisible by viewModel.overlayVisible.collectAsState()
    // The corner radius is read from the view finder style once and kept for later compositions
    val cornerRadius = remember {
        // The when is used as a value and has no else branch, so it only compiles while these two
        // styles cover every possible style type. Any new style needs its own branch here.
        when (val style = configuration.viewFinder.style) {
            is FinderCorneredStyle -> style.cornerRadius
            is FinderStrokedStyle -> style.cornerRadius
        }
    }

    ProgressAnimationLayout(
        config = configuration.scanningProgress,
        showPolygon = overlayVisible,
        finder = finder,
        fatness = 4.dp,
        cornerRadius = cornerRadius.toFloat().dp * 1.2f,
    )
}

internal class CreditCardProgressContent(
    private val configuration: CreditCardScannerScreenConfiguration,
    private val viewModel: BaseCreditCardViewModel,
) {
    @Composable
    operator fun invoke(finder: IntRect) {
        showCreditCardProgressAnimation(
            configuration = configuration,
            viewModel = viewModel,
            finder = finder
        )
    }
}
