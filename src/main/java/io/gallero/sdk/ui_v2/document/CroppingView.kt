/*
 * Builds a dependency graph for a cropping screen from inside Compose and shows CroppingHostView
 * with it. An app-level component feeds a cropping component, which fills a view-model factory
 * holder and an image fetcher holder. The first factory creates CroppingHostViewModel, scoped to
 * the hosting activity. A ViewModelInjector, passed down through a composition local, builds a
 * separate host component for each argument bundle, and each of those gets the same host view
 * model. The callbacks are wrapped so callers get the configuration's document and page
 * identifiers.
 */
package io.gallero.sdk.ui_v2.document

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.components.GalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.utils.ImageFetcherFactoryHolder
import io.gallero.sdk.ui_v2.common.utils.LocalImageFetcherFactory
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.ComponentBuilderProvider
import io.gallero.sdk.ui_v2.di.components.CroppingComponentBuilderProvider
import io.gallero.sdk.ui_v2.di.components.CroppingHostComponentBuilderProvider
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.CroppingHostView
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel
import modules.CroppingHostModule
import modules.CroppingModule

@Composable
fun CroppingView(
    modifier: Modifier = Modifier,
    configuration: CroppingConfiguration,
    onSucceeded: (documentUuid: String, pageUuid: String) -> Unit = { _, _ -> },
    onCroppingClosed: (documentUuid: String, pageUuid: String, reason: ScannerCloseResult) -> Unit = { _, _, _ -> },
) {
    val context = LocalContext.current
    // The component is remembered, so it is built once from the application context and kept
    // across recompositions.
    val appComponent = remember {
        ComponentBuilderProvider.builder()
            .androidSdkModule(AndroidSdkModule(context.applicationContext).sdkModule())
            .build()
    }

    val viewModelFactoryHolder = remember { ViewModelFactoryHolder() }
    val imageFetcherHolder = remember { ImageFetcherFactoryHolder() }
    val nativeConfiguration = LocalDocumentNativeConfiguration.current
    // remember has no keys here, so later changes to configuration or nativeConfiguration do not
    // rebuild the component; the values from the first composition stay in use.
    val component = remember {
        CroppingComponentBuilderProvider.builder()
            .dependency(appComponent)
            .module(
                CroppingModule(
                    configuration = configuration,
                    documentNativeConfiguration = nativeConfiguration,
                ),
            )
            .build()
            .also {
                // Injection fills each holder's factory field, so it has to run before the factory
                // is read below.
                it.inject(viewModelFactoryHolder)
                it.inject(imageFetcherHolder)
            }
    }
    val mainViewModelFactory = viewModelFactoryHolder.factory

    // The cast needs the composable to run inside a BaseActivity context, or it throws
    // ClassCastException. The view model is then stored by the activity, not by this composable.
    val viewModel: CroppingHostViewModel = viewModel(
        viewModelStoreOwner = LocalContext.current as BaseActivity,
        factory = mainViewModelFactory,
    )

    val viewModelFactoryProvider = remember {
        object : ViewModelInjector {
            override fun factory(arguments: Bundle): ViewModelProvider.Factory {
                // Each call makes a new holder and a new host component, so every argument bundle
                // gets its own factory.
                val viewModelFactoryHolder = ViewModelFactoryHolder()

                CroppingHostComponentBuilderProvider.builder()
                    .dependency(appComponent)
                    .module(
                        CroppingHostModule(
                            arguments = arguments,
                            viewModel = viewModel,
                            configuration = configuration,
                            documentNativeConfiguration = nativeConfiguration,
                        ),
                    )
                    .build()
                    .inject(viewModelFactoryHolder)

                return viewModelFactoryHolder.factory
            }
        }
    }

    // Descendants read the image fetcher factory, a new zoom scope and the injector from these
    // locals.
    CompositionLocalProvider(
        LocalImageFetcherFactory provides imageFetcherHolder.factory,
        LocalGalleroZoomElementScope provides GalleroZoomElementScope(),
        LocalViewModelInjector provides viewModelFactoryProvider,
    ) {
        CroppingHostView(
            modifier = modifier,
            hostViewModel = viewModel,
            onSucceeded = { onSucceeded(configuration.documentUuid, configuration.pageUuid) },
            onCroppingClosed = { onCroppingClosed(configuration.documentUuid, configuration.pageUuid, it) }
        )
    }
}
