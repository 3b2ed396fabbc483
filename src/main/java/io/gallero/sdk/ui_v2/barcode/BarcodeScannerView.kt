/*
 * Shows a barcode scanner screen in Compose and links it to a view model chosen by the configured
 * use case. It first builds an app-level dependency component from the application context. It
 * then builds a barcode component from the screen configuration and the native configuration read
 * from the composition local, and injects a view model factory into a holder. injectViewModel
 * reads that factory, so the injection must happen first. The composable then gives the model to
 * the caller as a force-close handle, turns each result from the model's flow into a scanned or
 * closed callback, and renders the internal view.
 */
package io.gallero.sdk.ui_v2.barcode

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.ui_v2.barcode.common.BarcodeScannerViewInternal
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeViewModel
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.LocalBarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.activity.CloseReasonDismissed
import io.gallero.sdk.ui_v2.common.activity.ForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.activity.SnappingTimeout
import io.gallero.sdk.ui_v2.common.viewmodel.ResultReason
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelError
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelResult
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import io.gallero.sdk.ui_v2.di.components.BarcodeComponentBuilderProvider
import io.gallero.sdk.ui_v2.di.components.ComponentBuilderProvider
import modules.BarcodeModule
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun BarcodeScannerView(
    modifier: Modifier = Modifier.fillMaxSize(),
    configuration: BarcodeScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onBarcodeScanned: (BarcodeScannerUiResult) -> Unit = {},
    onBarcodeScannerClosed: (ScannerCloseResult) -> Unit = {},
    onCloseInterfaceRegistered: (ForceCloseCallback) -> Unit = {}
) {
    val context = LocalContext.current
// BUILD a COMPONENT
    val appComponent = remember {
        // Without keys, remember builds the component once and keeps it while this composable
        // stays in the composition.
        ComponentBuilderProvider.builder()
            .androidSdkModule(AndroidSdkModule(context.applicationContext).sdkModule())
            .build()
    }
    val viewModelFactoryHolder = remember {
        ViewModelFactoryHolder()
    }
    val nativeConfiguration = LocalBarcodeNativeConfiguration.current
    // The returned component is not used; this block runs only for the injection into
    // viewModelFactoryHolder. It captures configuration and nativeConfiguration from the first
    // composition.
    remember {
        val barcodeComponent =
            BarcodeComponentBuilderProvider.builder()
                .appComponent(appComponent)
                .barcodeModule(
                    BarcodeModule(configuration, nativeConfiguration)
                )
                .build()
        barcodeComponent.inject(viewModelFactoryHolder)
        barcodeComponent
    }

    // The model comes from the current ViewModelStoreOwner, so recompositions get the same
    // instance rather than a new one.
    val model: BaseBarcodeViewModel = injectViewModel(configuration, viewModelFactoryHolder)

    // Notify model registered
    LaunchedEffect(Unit) {
        // The model itself is handed over as the ForceCloseCallback, so the caller closes the
        // scanner through the view model; with a Unit key this runs once.
        onCloseInterfaceRegistered(model)
    }

    LaunchedEffect(Unit) {
        // Collection is launched in the effect's scope, so it stops when the view leaves the
        // composition. A license failure, an auto-cancel timeout and a user close each map to a
        // different close reason, while a success goes to onBarcodeScanned.
        model.resultFlow.onEach { state ->
            when (state) {
                is ViewModelResult.Failure -> when (state.error) {
                    ViewModelError.LicenseError -> onBarcodeScannerClosed(LicenseInvalid)
                }
                is ViewModelResult.Action -> when (state.reason) {
                    ResultReason.AutoCancel -> onBarcodeScannerClosed(SnappingTimeout)
                    ResultReason.Close -> onBarcodeScannerClosed(CloseReasonDismissed)
                }

                is ViewModelResult.Success -> onBarcodeScanned(state.value)
            }
        }.launchIn(this)
    }

    // The close callback is also passed down, so the internal view can report a close directly as
    // well as through the result flow.
    BarcodeScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onBarcodeScannerClosed = onBarcodeScannerClosed,
        viewModel = model
    )
}

@Composable
private fun injectViewModel(
    configuration: BarcodeScannerScreenConfiguration,
    holder: ViewModelFactoryHolder
): BaseBarcodeViewModel {
    val useCase = configuration.useCase
    val factory = holder.factory
    // Composing outside any ViewModelStoreOwner fails here rather than creating an unscoped model.
    val viewModelStoreOwner =
        LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    // Owners without a default factory get empty creation extras.
    val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }

    // Each use case asks for a different class. With no explicit key, the models are stored per
    // class, so use cases sharing one owner keep separate instances.
    return when(useCase) {
        is MultipleScanningMode -> viewModel<MultipleScanningUseCaseViewModel>(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = factory,
            extras = extras
        )
        is SingleScanningMode -> viewModel<SingleScanningUseCaseViewModel>(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = factory,
            extras = extras
        )
        is FindAndPickScanningMode -> viewModel<FindAndPickUseCaseViewModel>(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = factory,
            extras = extras
        )
    }
}
