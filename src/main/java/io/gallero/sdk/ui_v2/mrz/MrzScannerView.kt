package io.gallero.sdk.ui_v2.mrz

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import io.gallero.sdk.ui_v2.di.components.ComponentBuilderProvider
import io.gallero.sdk.ui_v2.di.components.MrzScannerComponentImpl
import io.gallero.sdk.ui_v2.mrz.configuration.LocalMrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzViewModel
import io.gallero.sdk.ui_v2.mrz.screen.MrzScannerViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import modules.MrzModule

/**
 * The main SDK public component for MRZ Scanning. MRZ stands for Machine Readable Zone.
 * It is the portion of a passport or ID card to display machine readable data.
 *
 * @param[modifier] root compose modifier
 *
 * @param[configuration] see [MrzScannerScreenConfiguration] for reference.
 *
 * @param[enableBackNavigation] passed on to the internal scanner view to control
 * how back navigation is handled.
 *
 * @param[onMrzScanned] callback to be invoked for each [MrzScannerResult] delivered
 * by the view model, wrapped into a [MrzScannerUiResult].
 *
 * @param[onMrzScannerClosed] callback to be invoked when scanner is closed and feedback is
 * provided through [ScannerCloseResult].
 */
@Composable
public fun MrzScannerView(
    modifier: Modifier = Modifier,
    configuration: MrzScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onMrzScanned: (result: MrzScannerUiResult) -> Unit = {},
    onMrzScannerClosed: (result: ScannerCloseResult) -> Unit = {}
) {
    val context = LocalContext.current
    // Dependency graph shared by the scanner screen, built once per composition
    val activityComponent = remember {
        ComponentBuilderProvider
            .builder()
            .androidSdkModule(AndroidSdkModule(context.applicationContext).sdkModule())
            .build()
    }

    val viewModelFactoryHolder = remember { ViewModelFactoryHolder() }

    val nativeConfiguration = LocalMrzNativeConfiguration.current

    // Builds the MRZ scanner graph and injects the view model factory into the holder
    remember {
        // This remember has no keys and its result is unused; it runs once per composition only to
        // fill the holder, so later changes to configuration or the native configuration are not
        // picked up.
        val builder = MrzScannerComponentImpl
            .builder()
            .scannerAppComponent(activityComponent)

        builder.mrzModule(MrzModule(configuration, nativeConfiguration))
            .build()
            .also { scanComponent -> scanComponent.inject(viewModelFactoryHolder) }
    }

    // Must run after the block above: the factory is only available once the scan component has
    // injected it into the holder.
    val viewModel = injectViewModel(configuration, viewModelFactoryHolder)

    // Keyed on Unit, this collector starts once and keeps the onMrzScanned captured on first
    // composition; a new lambda passed later is not used.
    LaunchedEffect(Unit) {
        viewModel.scanResults.onEach { result ->
            val scanResult = MrzScannerUiResult(
                result.rawMRZ,
                result.document
            )
            onMrzScanned(scanResult)
        }.launchIn(this)
    }

    // Likewise started once, so it keeps the first onMrzScannerClosed.
    LaunchedEffect(Unit) {
        viewModel.closeEvents.onEach { result ->
            onMrzScannerClosed(result)
        }.launchIn(this)
    }

    MrzScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onMrzScannerClosed = onMrzScannerClosed,
        viewModel = viewModel
    )
}

@Composable
private fun injectViewModel(
    configuration: MrzScannerScreenConfiguration,
    viewModelFactoryHolder: ViewModelFactoryHolder
): BaseMrzViewModel {
    val viewModelFactory = viewModelFactoryHolder.factory


    // Throws IllegalStateException when the view is hosted without a ViewModelStoreOwner.
    val storeOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // The view model is kept in the store owner, so recompositions get the same instance and the
    // factory is used only when none exists yet.
    return viewModel<BaseMrzViewModel>(
        viewModelStoreOwner = storeOwner,
        factory = viewModelFactory
    )
}
