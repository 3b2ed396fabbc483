/*
 * Resolves view models inside composables through a ViewModelInjector taken from the composition.
 * injectViewModel reads the injector from LocalViewModelInjector and builds a factory from the
 * owner's navigation arguments. It then hands that factory, with the owner's default creation
 * extras, to the Compose viewModel call.
 */
package io.gallero.sdk.ui_v2.common.viewmodel

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

/**
 * Has no default value, so reading it without an enclosing provider throws IllegalStateException.
 */
val LocalViewModelInjector = compositionLocalOf<ViewModelInjector> {
    error("No ViewModelInjector provided")
}

/**
 * Extends [ViewModelInjector] by adding [viewModel] function call inside
 */
@Composable
inline fun <reified VM : ViewModel> injectViewModel(
    viewModelStoreOwner: ViewModelStoreOwner =
        checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        },
    key: String? = null
): VM {
    // Only a navigation back stack entry carries arguments. Any other owner, or an entry whose
    // arguments are null, gets an empty Bundle at the factory call below.
    val arguments = if (viewModelStoreOwner is NavBackStackEntry) {
        viewModelStoreOwner.arguments
    } else null
    val injector = LocalViewModelInjector.current

    val factory = injector.factory(arguments ?: Bundle())

    return androidx.lifecycle.viewmodel.compose.viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        key = key,
        factory = factory,
        extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            (viewModelStoreOwner as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        },
    )
}
