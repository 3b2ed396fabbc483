/*
 * Draws the card scanner's top bar through GalleroCommonTopBar, using the topBar configuration.
 * The back control reports CancelScanning to the close callback. An optional icon button appears
 * only when its configuration marks it visible, and it calls the view model's startProcessing. The
 * button's enabled state is collected from the view model's progressVisible flow, so the bar
 * recomposes whenever that value changes.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.R
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

/**
 * Credit card scanning top bar implementation
 */
@Suppress("FunctionNaming")
internal class CreditCardTopBarContent(
    private val config: CreditCardScannerScreenConfiguration,
    private val onCreditCardScannerClosed: (ScannerCloseResult) -> Unit,
    private val viewModel: BaseCreditCardViewModel,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        GalleroCommonTopBar(
            modifier = Modifier,
            config = config.topBar,
            goBack = { onCreditCardScannerClosed(CancelScanning) },
            actions = {
                if (config.topBarOpenIntroScreenButton.visible) {
                    // The description is read here, so the semantics block below only captures a
                    // plain value.
                    val description = config.topBarOpenIntroScreenButton.accessibilityDescription.textValue
                    IconButton(
                        onClick = viewModel::startProcessing,
                        modifier = Modifier
                            .semantics {
                                contentDescription = description
                                // The role and description are set on the button itself, so
                                // accessibility services announce the configured text for the
                                // whole control.
                                role = Role.Button
                            },
                        enabled = viewModel.progressVisible.collectAsState().value
                    ) {
                        // The icon's own description is empty because the enclosing button already
                        // carries one. The tint comes from the configured color.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_help_outline_24),
                            contentDescription = "",
                            tint = config.topBarOpenIntroScreenButton.color.colorOrPalette()
                        )
                    }
                }
            },
        )
    }
}
