/*
 * Registers the document scanner's five destinations on a Compose navigation graph, and every
 * destination shares one host view model, coroutine scope and back-navigation flag.
 * Acknowledgement and cropping need a string page id in the path, while review takes it as an
 * optional query argument. The review destination builds its own ReviewViewModel: it passes the
 * back stack entry's arguments to a factory from the view model injector, scopes the model to that
 * owner, and sets the system bars from the host's appearance configuration.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.compose.animation.EnterTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.review.ReviewScreenView
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel
import kotlinx.coroutines.CoroutineScope

internal fun NavGraphBuilder.documentScannerNavGraph(
    enableBackNavigation: Boolean,
    scope: CoroutineScope,
    hostViewModel: DocumentScannerHostViewModel,
    navController: NavController,
) {
    // With EnterTransition.None, the camera/import screen appears without an enter animation.
    composable(
        route = "scanImport",
        enterTransition = { EnterTransition.None },
    ) {
        DocumentCameraDestination(
            enableBackNavigation = enableBackNavigation,
            scope = scope,
            hostViewModel = hostViewModel,
            entry = it,
        )
    }
    // The path argument is not nullable, so this route only matches with a page id segment, such
    // as "acknowledgement/p1".
    composable(
        route = "acknowledgement/{pageIdArg}",
        arguments = listOf(navArgument("pageIdArg") {
            type = NavType.StringType
        }),
    ) {
        // The builder returns a composable lambda, which is invoked with this destination's
        // animated scope receiver and its back stack entry.
        AcknowledgementComposable(
            enableBackNavigation = enableBackNavigation,
            scope = scope,
            hostViewModel = hostViewModel,
        )(this, it)
    }
    composable(
        route = "reorder",
    ) {
        ReorderComposable(
            enableBackNavigation = enableBackNavigation,
            scope = scope,
            hostViewModel = hostViewModel,
        )(this, it)
    }
    composable(
        route = "cropping/{pageIdArg}",
        arguments = listOf(navArgument("pageIdArg") {
            type = NavType.StringType
        }),
    ) {
        CroppingComposable(
            enableBackNavigation = enableBackNavigation,
            scope = scope,
            hostViewModel = hostViewModel,
        )(this, it)
    }
    // The query form makes the page id optional: "review" gives a null pageIdArg, and
    // "review?pageId=p1" gives "p1".
    composable(
        route = "review?pageId={pageIdArg}",
        arguments = listOf(navArgument("pageIdArg") {
            nullable = true
            type = NavType.StringType
        }),
    ) {
        handleBackNavigation(enableBackNavigation, scope, hostViewModel)

        // Build the review view model with the back stack entry's arguments
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        // In a navigation destination the owner is the NavBackStackEntry, which carries pageIdArg.
        // Any other owner, or an entry without arguments, gives an empty Bundle, so the factory
        // sees no page id.
        val arguments = if (viewModelStoreOwner is NavBackStackEntry) {
            viewModelStoreOwner.arguments ?: Bundle()
        } else {
            Bundle()
        }
        // The factory gets the argument bundle so the review model can read the page id.
        val factory = LocalViewModelInjector.current.factory(arguments)
        val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
        // This uses a null key in the owner's store, so recompositions reuse the same
        // ReviewViewModel, and the factory only runs the first time.
        val model: ReviewViewModel =
            viewModel(ReviewViewModel::class, viewModelStoreOwner, null, factory, extras)

        // DARK gives dark icons and HIDDEN hides the bar. For example, statusBarMode HIDDEN gives
        // statusBarDarkIcons false and isStatusBarVisible false.
        ReviewScreenView(
            Modifier.fillMaxSize().galleroSystemBar(
                statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                navBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN,
                isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
            ),
            model,
            navController,
        )
    }
}
