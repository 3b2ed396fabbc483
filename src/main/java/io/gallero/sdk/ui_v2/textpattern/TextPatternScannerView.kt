/*
 * Builds a dependency graph for the text pattern scanner, obtains its view model, forwards the
 * model's scan results and close events to the caller's callbacks, and renders the internal
 * scanner UI. The component must inject the factory holder before injectViewModel reads the
 * holder's factory.
 */
package io.gallero.sdk.ui_v2.textpattern

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import io.gallero.sdk.ui_v2.di.components.ComponentBuilderProvider
import io.gallero.sdk.ui_v2.di.components.TextPatternComponentFactory
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternViewModel
import io.gallero.sdk.ui_v2.textpattern.screen.TextPatternScannerViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import modules.TextPatternConfigurationModule

@Composable
fun TextPatternScannerView(
    modifier: Modifier = Modifier,
    configuration: TextPatternScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onTextPatternScanned: (TextPatternScannerUiResult) -> Unit = {},
    onTextPatternScannerClosed: (ScannerCloseResult) -> Unit = {},
) {
    val context = LocalContext.current

    // The remember block has no keys, so the component is built once per composition and reused on
    // every recomposition.
    val sdkAppComponent = remember {
        ComponentBuilderProvider.builder()
            .androidSdkModule(AndroidSdkModule(context.applicationContext).sdkModule())
            .build()
    }

    val viewModelFactoryHolder = remember { ViewModelFactoryHolder() }

    // Builds the text pattern component and injects the view model factory into the holder
    remember {
        TextPatternComponentFactory.builder()
            .scannerAppComponent(sdkAppComponent)
            .textPatternConfigurationModule(TextPatternConfigurationModule(configuration))
            .build()
            .also { it.inject(viewModelFactoryHolder) }
    }

    val model = injectViewModel(configuration = configuration, viewModelFactoryHolder = viewModelFactoryHolder)

    // A Unit key starts this collection once and cancels it when the view leaves composition. The
    // callback used is the one captured at that first launch.
    LaunchedEffect(Unit) {
        model.scanResults.onEach {
            // Each scan result is copied field by field into the public UI result type.
            onTextPatternScanned(
                TextPatternScannerUiResult(
                    rawText = it.rawText,
                    wordBoxes = it.wordBoxes,
                    symbolBoxes = it.symbolBoxes,
                    confidence = it.confidence,
                )
            )
        }.launchIn(this)
    }

    // Close events are collected in their own effect, so they run concurrently with the scan
    // result collection.
    LaunchedEffect(Unit) {
        model.activityEvents.onEach {
            onTextPatternScannerClosed(it)
        }.launchIn(this)
    }

    // The same close callback is also passed to the internal view.
    TextPatternScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onTextPatternScannerClosed = onTextPatternScannerClosed,
        viewModel = model
    )
}

@Composable
private fun injectViewModel(
    configuration: TextPatternScannerScreenConfiguration,
    viewModelFactoryHolder: ViewModelFactoryHolder,
): BaseTextPatternViewModel {
    val factory: ViewModelProvider.Factory = viewModelFactoryHolder.factory

    // Throws IllegalStateException if no owner is provided.
    val viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    val extras =
        if (viewModelStoreOwner is HasDefaultViewModelProviderFactory)
            viewModelStoreOwner.defaultViewModelCreationExtras
        else
            CreationExtras.Empty

    // Returns the instance already held in the owner's store if one exists, and otherwise creates
    // one with the injected factory.
    val model: BaseTextPatternViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = factory,
        extras = extras,
    )

    return model
}
