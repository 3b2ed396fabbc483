package io.gallero.sdk.ui_v2.creditcard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk.ui_v2.creditcard.configuration.LocalCreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel
import io.gallero.sdk.ui_v2.creditcard.screen.CreditCardScannerViewInternal
import io.gallero.sdk.ui_v2.di.components.ComponentBuilderProvider
import io.gallero.sdk.ui_v2.di.components.CreditCardComponentBuilderProvider
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import modules.CreditCardConfigurationModule

/**
 * Scanner composable that enables scanning a credit card.
 *
 * ```
 * CreditCardScannerView(
 *     configuration = CreditCardScannerScreenConfiguration(),
 *     onCreditCardScanned = { uiResult: CreditCardScannerUiResult -> },
 *     onCreditCardScannerClosed = { result: ScannerCloseResult -> },
 * )
 * ```
 * @param configuration - predefined Scanner configuration - [CreditCardScannerScreenConfiguration]
 * @param enableBackNavigation - enables back navigation on the scanning screen. Default = true
 * @param onCreditCardScanned - called with the result of the Credit Card scanning - [CreditCardScannerUiResult]
 * @param onCreditCardScannerClosed - called when the scanning screen is closed - [ScannerCloseResult]
 */
@Composable
fun CreditCardScannerView(
    modifier: Modifier = Modifier,
    configuration: CreditCardScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onCreditCardScanned: ((CreditCardScannerUiResult) -> Unit) = {},
    onCreditCardScannerClosed: (ScannerCloseResult) -> Unit = {},
) {
    val context = LocalContext.current
    // Without keys, remember builds this once per composition lifetime. The application context is
    // used so the component does not hold the hosting activity.
    val appComponent = remember { ComponentBuilderProvider.builder()
        .androidSdkModule(AndroidSdkModule(context.applicationContext).sdkModule())
        .build()
    }

    /**
     * Holds the view model factory that the credit card component injects;
     * the factory is then used to create the view model in [injectViewModel].
     */
    val viewModelFactoryHolder = remember { ViewModelFactoryHolder() }
    // Read here because a composition local cannot be read inside the non-composable remember
    // block below.
    val creditCardNativeConfiguration = LocalCreditCardNativeConfiguration.current
    // Build the credit card component with the screen configuration and the native configuration
    val creditCardViewComponent = remember { CreditCardComponentBuilderProvider.builder()
        .appComponent(appComponent)
        .configurationModule(CreditCardConfigurationModule(configuration, creditCardNativeConfiguration))
        .build()
        .apply {
            // This must run before injectViewModel, which reads the factory from the holder;
            // otherwise provideFactory has nothing injected yet.
            inject(viewModelFactoryHolder)
        }
    }

    val creditCardScannerViewModel = injectViewModel(
        configuration = configuration,
        viewModelFactoryHolder = viewModelFactoryHolder,
    )

    // Keyed on Unit, so this collects once for the composable's lifetime and stops when it leaves
    // composition. It keeps the onCreditCardScanned captured at first launch.
    LaunchedEffect(Unit) {
        creditCardScannerViewModel.scanResults.onEach { result ->
            onCreditCardScanned(
                CreditCardScannerUiResult(
                    recognitionStatus = result.scanningStatus,
                    creditCard = result.creditCard
                )
            )
        }.launchIn(this@LaunchedEffect)
    }

    // Also keyed on Unit, so it keeps the onCreditCardScannerClosed captured at first launch.
    LaunchedEffect(Unit) {
        creditCardScannerViewModel.activityEvents.onEach { activityEvent ->
            onCreditCardScannerClosed(activityEvent)
        }.launchIn(this@LaunchedEffect)
    }

    CreditCardScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onCreditCardScannerClosed = onCreditCardScannerClosed,
        viewModel = creditCardScannerViewModel
    )
}

@Composable
private fun injectViewModel(
    configuration: CreditCardScannerScreenConfiguration,
    viewModelFactoryHolder: ViewModelFactoryHolder,
): BaseCreditCardViewModel {
    // Depends on the inject call in CreditCardScannerView having already populated the holder
    // during the same composition.
    val factory: ViewModelProvider.Factory = viewModelFactoryHolder.factory
    /**
     * Uses the current ViewModelStoreOwner's CreationExtras, or empty extras if it has no defaults.
     */
    val creationExtras = (LocalViewModelStoreOwner.current
        ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"))
        .run {
            // Owners without default extras fall back to empty extras, so the factory gets no
            // defaults from them.
            if (this is HasDefaultViewModelProviderFactory) {
                this.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        }
    // With key = null, the view model is keyed by its class within the owner, so it survives
    // recomposition. The factory is used only when no instance exists yet.
    return androidx.lifecycle.viewmodel.compose.viewModel(
        /**
         * Sets the model class and the factory to be used to instantiate it when needed.
         */
        modelClass = BaseCreditCardViewModel::class,
        /**
         * Scopes the ViewModel to the ViewModelStoreOwner that is passed through LocalViewModelStoreOwner.
         */
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
        key = null,
        factory = factory,
        extras = creationExtras
    )
}
