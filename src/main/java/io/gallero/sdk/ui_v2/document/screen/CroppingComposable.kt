/*
 * Hosts the crop step as a full-screen CroppingScreenView. On each composition it calls
 * handleBackNavigation first. It then obtains a CroppingViewModel scoped to the current
 * ViewModelStoreOwner, using a factory built from that owner's navigation arguments. It also maps
 * the host view model's status and navigation bar modes onto the galleroSystemBar modifier. Back
 * clicks from the view reach hostViewModel.goBack() through CropBackAction.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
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
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingScreenView
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import kotlinx.coroutines.CoroutineScope

internal class CroppingComposable(
    private val enableBackNavigation: Boolean,
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        invokeContent(animatedScope, it)
    }

    @Composable
    private fun invokeContent(
        animatedScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        handleBackNavigation(enableBackNavigation, scope, hostViewModel)

        // A missing owner is a setup error and throws IllegalStateException at composition time.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

        // The view model factory receives the arguments of the current back stack entry
        val arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
        // If the owner is not a NavBackStackEntry, the arguments above fall back to an empty
        // Bundle.
        val factory = LocalViewModelInjector.current.factory(arguments)

        // The model is keyed by class within the owner, so an existing CroppingViewModel is reused
        // and the factory is consulted only when none exists yet.
        val model: CroppingViewModel = viewModel(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = factory,
        )

        // For instance, navigationBarMode DARK gives navBarDarkIcons true, and a HIDDEN navigation
        // bar mode makes isNavigationBarVisible false below.
        val hasDarkCustomizedStatusBar = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK
        val hasDarkCustomizedNavigationBar = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK
        val isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN

        CroppingScreenView(
            modifier = Modifier
                .fillMaxSize()
                .galleroSystemBar(
                    statusBarDarkIcons = hasDarkCustomizedStatusBar,
                    navBarDarkIcons = hasDarkCustomizedNavigationBar,
                    isStatusBarVisible = isStatusBarVisible,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN
                ),
            viewModel = model,
            onBackClicked = CropBackAction(hostViewModel)
        )
    }

}
