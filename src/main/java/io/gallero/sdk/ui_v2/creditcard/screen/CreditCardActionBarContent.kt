/*
 * Wraps the credit card action bar in a class whose composable invoke draws it at full width with
 * the stored configuration and view model. Callers can hold the action bar as a value and compose
 * it later. The private function only forwards the arguments it receives.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

@Composable
private fun showCreditCardActionBar(
    configuration: CreditCardScannerScreenConfiguration,
    viewModel: BaseCreditCardViewModel,
) {
    CreditCardActionBar(
        modifier = Modifier.fillMaxWidth(),
        configuration = configuration,
        viewModel = viewModel
    )
}

internal class CreditCardActionBarContent(
    private val configuration: CreditCardScannerScreenConfiguration,
    private val viewModel: BaseCreditCardViewModel,
) {
    @Composable
    operator fun invoke() {
        showCreditCardActionBar(
            configuration = configuration,
            viewModel = viewModel
        )
    }
}
