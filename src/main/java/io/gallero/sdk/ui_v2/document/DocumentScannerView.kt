/*
 * Builds a dependency graph for the document scanner and shows its host screen in Compose. An app
 * component is made from the application context. A document component then fills two holders with
 * a view-model factory and an image fetcher factory. The view-model factory creates the host view
 * model in the current ViewModelStoreOwner. Child screens get factories through an injector that
 * builds one component per arguments Bundle, sharing that host view model.
 */
package io.gallero.sdk.ui_v2.document

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.ui_v2.common.activity.ForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.components.GalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.utils.ImageFetcherFactoryHolder
import io.gallero.sdk.ui_v2.common.utils.LocalImageFetcherFactory
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelFactoryHolder
import io.gallero.sdk.ui_v2.di.components.ArgumentsComponentProvider
import io.gallero.sdk.ui_v2.di.components.ComponentBuilderProvider
import io.gallero.sdk.ui_v2.di.components.DocumentComponentProvider
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostView
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import modules.ArgumentsModule
import modules.DocumentModule

@Composable
fun DocumentScannerView(
    modifier: Modifier = Modifier,
    configuration: DocumentScanningFlow,
    onDocumentSubmitted: (String) -> Unit = {},
    onDocumentScannerClosed: (ScannerCloseResult) -> Unit = {},
    onCloseInterfaceRegistered: (ForceCloseCallback) -> Unit = {},
) {
    val context = LocalContext.current
    // With no keys, remember builds the app component only once while this composable stays in
    // composition, so recompositions reuse one graph.
    val appComponent = remember {
        ComponentBuilderProvider
            .builder()
            .androidSdkModule(
                AndroidSdkModule(
                    context.applicationContext
                ).sdkModule()
            )
            .build()
    }
    val viewModelFactoryHolder =
        remember { ViewModelFactoryHolder() }

    val imageFetcherHolder =
        remember {
            ImageFetcherFactoryHolder()
        }
    // This is null when no configuration is provided. The remember blocks below have no keys, so
    // they keep the value read on the first composition.
    val nativeConfiguration: DocumentNativeConfiguration? = LocalDocumentNativeConfiguration.current
    // Builds the document component once and injects the factories into the holders
    remember {
        val documentComponent = DocumentComponentProvider
            .builder().appComponent(appComponent).module(
                DocumentModule(
                    configuration, nativeConfiguration = nativeConfiguration,
                )
            ).build()
        documentComponent.injectViewModelFactory(
            viewModelFactoryHolder
        )
        documentComponent.injectImageFetcherFactory(imageFetcherHolder)
        documentComponent
    }
    // This read must come after the remember block above, because that block fills the holder
    // during the same composition.
    val factory = viewModelFactoryHolder.factory
    // Throws IllegalStateException when no ViewModelStoreOwner is provided in the composition.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current)
    // Owners with a default factory supply their own creation extras. Other owners get
    // CreationExtras.Empty.
    val extras =
        if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    // The view model is scoped to the owner and reused across recompositions. The factory is only
    // used when no instance of this type exists there yet.
    val baseViewModel = viewModel<DocumentScannerHostViewModel>(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = factory,
        extras = extras
    )
    // Runs once on entering composition and hands the host view model to the caller as the
    // ForceCloseCallback.
    LaunchedEffect(Unit) {
        onCloseInterfaceRegistered(baseViewModel)
    }
    // Remembered once, so every factory it makes uses the app component, host view model and
    // configurations from the first composition.
    val viewModelArgumentFactory = remember {
        object : ViewModelInjector {
            override fun factory(arguments: Bundle): ViewModelProvider.Factory {
                // A new holder and component per call, so each arguments Bundle gets its own
                // factory, tied to the shared host view model.
                val viewModelFactoryHolderInternal = ViewModelFactoryHolder()
                val documentComponent = ArgumentsComponentProvider
                    .builder().appComponent(appComponent).module(
                        ArgumentsModule(
                            arguments,
                            baseViewModel = baseViewModel,
                            configuration = configuration,
                            nativeConfiguration = nativeConfiguration
                        )
                    ).build()
                documentComponent.inject(
                    viewModelFactoryHolderInternal
                )
                return viewModelFactoryHolderInternal.factory
            }
        }
    }
    // The zoom scope is not remembered, so each recomposition provides a new
    // GalleroZoomElementScope instance.
    CompositionLocalProvider(
        LocalImageFetcherFactory provides imageFetcherHolder.factory,
        LocalGalleroZoomElementScope provides GalleroZoomElementScope(),
        LocalViewModelInjector provides viewModelArgumentFactory
    ) {
        DocumentScannerHostView(
            modifier = modifier,
            onDocumentScannerClosed = onDocumentScannerClosed,
            onDocumentSubmitted = onDocumentSubmitted,
            hostViewModel = baseViewModel
        )
    }
}
