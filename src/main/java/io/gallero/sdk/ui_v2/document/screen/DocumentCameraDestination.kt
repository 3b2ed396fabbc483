/*
 * Composes the document camera screen as a navigation destination. It first sets up back handling.
 * It then builds the camera view model for the current ViewModelStoreOwner through the injected
 * factory, passing in the owner's arguments and default creation extras. Last, it renders the
 * full-screen camera view, whose back button calls the host view model's goBack.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraScreenView
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AnimatedContentScope.DocumentCameraDestination(
    enableBackNavigation: Boolean,
    scope: CoroutineScope,
    hostViewModel: DocumentScannerHostViewModel,
    entry: NavBackStackEntry,
) {
    handleBackNavigation(enableBackNavigation, scope, hostViewModel)
    // checkNotNull throws an IllegalStateException with this message when no owner is present in
    // composition.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Navigation entries pass their arguments on to the view model factory
    val savedStateHandle = if (viewModelStoreOwner is NavBackStackEntry) {
        // A back stack entry with no arguments falls back to an empty Bundle, so the factory never
        // receives null.
        viewModelStoreOwner.arguments ?: Bundle()
    } else {
        Bundle()
    }
    val viewModelFactory = LocalViewModelInjector.current.factory(savedStateHandle)
    // Owners that offer no default factory get CreationExtras.Empty instead.
    val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // With a null key, the view model is cached per owner under its class. Recompositions and
    // returns to the same entry therefore reuse one instance.
    val model = viewModel<DocumentCameraViewModel>(
        viewModelStoreOwner = viewModelStoreOwner,
        key = null,
        factory = viewModelFactory,
        extras = extras
    )
    DocumentCameraScreenView(
        modifier = Modifier.fillMaxSize(),
        viewModel = model,
        paddingValues = PaddingValues(0.dp),
        onBackClicked = { hostViewModel.goBack() }
    )
}
