/*
 * Displays the page reorder step as a full-screen ReorderScreenView. Every composition begins with
 * handleBackNavigation. It then fetches or creates a ReorderViewModel in the current
 * ViewModelStoreOwner through the injector's factory, fed with that owner's navigation arguments
 * when the owner is a back stack entry. The host view model's appearance settings decide the
 * system bar icon colors and visibility. ReorderBackAction routes back clicks to
 * hostViewModel.goBack().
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
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderScreenView
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * hostViewModel is shared by back handling, bar appearance and the back callback, so all three act
 * on the same host.
 */
internal class ReorderComposable(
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

        // Throws IllegalStateException when composition provides no owner, since the view model
        // needs somewhere to live.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

        // The view model factory receives the arguments of the current back stack entry
        val arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
        // An owner that is not a NavBackStackEntry yields an empty Bundle, so the factory always
        // gets a non-null argument set.
        val factory = LocalViewModelInjector.current.factory(arguments)

        // An existing ReorderViewModel in this owner is returned as is; the factory builds one
        // only when the owner has none.
        val model: ReorderViewModel = viewModel(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = factory,
        )

        // Only DARK turns on dark icons; for example, a HIDDEN status bar mode gives
        // statusBarDarkIcons false and isStatusBarVisible false.
        val hasDarkCustomizedStatusBar = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK
        val hasDarkCustomizedNavigationBar = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK
        val isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN

        // No outer padding is passed, so insets are left to the GalleroSystemBar modifier.
        ReorderScreenView(
            modifier = Modifier
                .fillMaxSize()
                .galleroSystemBar(
                    statusBarDarkIcons = hasDarkCustomizedStatusBar,
                    navBarDarkIcons = hasDarkCustomizedNavigationBar,
                    isStatusBarVisible = isStatusBarVisible,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN
                ),
            viewModel = model,
            paddingValues = PaddingValues(),
            onBackClicked = ReorderBackAction(hostViewModel)
        )
    }

}
