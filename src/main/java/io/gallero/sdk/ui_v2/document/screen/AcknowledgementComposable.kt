/*
 * Shows the acknowledgement step of the document scanner flow as a full-screen
 * AcknowledgementView. Each composition runs handleBackNavigation with the stored flag and scope.
 * It then resolves an AcknowledgementViewModel from the current ViewModelStoreOwner through the
 * injected factory and turns the host view model's appearance configuration into system bar flags.
 * The view's back click is wired to a BackNavigationAction, which calls goBack() on the same host
 * view model that supplies the configuration.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementView
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementViewModel
import kotlinx.coroutines.CoroutineScope

internal class AcknowledgementComposable(
    private val enableBackNavigation: Boolean,
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        navEntry: NavBackStackEntry,
    ) {
        invokeContent(animatedScope, navEntry)
    }

    @Composable
    private fun invokeContent(
        animatedScope: AnimatedContentScope,
        navEntry: NavBackStackEntry
    ) {
        handleBackNavigation(enableBackNavigation, scope, hostViewModel)

        // Composing with no owner provided fails fast with IllegalStateException rather than
        // creating a view model with nowhere to store it.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

        // The view model factory receives the arguments of the current back stack entry
        val arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
        // Because of the elvis fallback above, the factory gets an empty Bundle, never null, when
        // the owner is not a back stack entry.
        val factory = LocalViewModelInjector.current.factory(arguments)

        // viewModel returns the instance this owner already holds for this class, so the factory
        // runs only on first creation and later recompositions reuse the model.
        val model: AcknowledgementViewModel = viewModel(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = factory,
        )

        // Example: a DARK status bar mode yields dark icons and a visible bar, while HIDDEN yields
        // statusBarDarkIcons false and a hidden bar.
        val hasDarkCustomizedStatusBar = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK
        val hasDarkCustomizedNavigationBar = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK
        val isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN

        // Padding is zero because system bar handling is left to the GalleroSystemBar modifier.
        AcknowledgementView(
            modifier = Modifier
                .fillMaxSize()
                .galleroSystemBar(
                    statusBarDarkIcons = hasDarkCustomizedStatusBar,
                    navBarDarkIcons = hasDarkCustomizedNavigationBar,
                    isStatusBarVisible = isStatusBarVisible,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                ),
            viewModel = model,
            paddingValues = PaddingValues(),
            onBackClicked = BackNavigationAction(hostViewModel)
        )
    }

}
