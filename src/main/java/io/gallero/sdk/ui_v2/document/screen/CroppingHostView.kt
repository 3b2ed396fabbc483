/*
 * Hosts the document cropping screen: it builds a theme from the host view model's palette and
 * localization, supplies it through composition locals, and renders CroppingScreenView inside an
 * orientation-locked box. The screen's own CroppingViewModel is resolved from the current
 * ViewModelStoreOwner through the injected factory. Close results and successful crops flow from
 * the host view model's streams to the two callbacks. Back presses are sent to the host view
 * model, and its current dialog state is drawn by a dialog wrapper.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.requestOrientation
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroStrings
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentAnimationMetadata
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingScreenView
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
internal fun CroppingHostView(
    modifier: Modifier = Modifier,
    onCroppingClosed: (ScannerCloseResult) -> Unit = {},
    onSucceeded: () -> Unit = {},
    hostViewModel: CroppingHostViewModel
) {
    // Because remember has no key, the strings are mapped only once while this view stays in
    // composition, so later localization changes are not picked up.
    val strings = remember {
        hostViewModel.configuration.localization.mappedStrings()
    }

    rememberCoroutineScope()

    val galleroTheme = GalleroTheme(
        palette = hostViewModel.configuration.palette,
        strings = GalleroStrings(strings)
    )

    // Keyed on Unit, so collection starts once and is not restarted by recomposition; launchIn
    // ties it to the effect scope, which cancels it when the view leaves composition.
    LaunchedEffect(Unit) {
        hostViewModel.events.onEach {
            onCroppingClosed(it)
        }.launchIn(this)
    }

    LaunchedEffect(Unit) {
        // Every emission triggers onSucceeded; the emitted value itself is ignored.
        hostViewModel.croppingApplied.onEach {
            onSucceeded()
        }.launchIn(this)
    }

    // The theme and an empty animation metadata map are provided to the cropping screen and to the
    // dialog wrapper below.
    CompositionLocalProvider(
        LocalGalleroTheme provides galleroTheme,
        LocalDocumentAnimationMetadata provides mutableMapOf()
    ) {
        Box(
            modifier = modifier.requestOrientation(hostViewModel.configuration.appearance.orientationLockMode),
            contentAlignment = Alignment.Center
        ) {
            // Resolve the cropping view model through the injected factory, passing navigation arguments when available
            val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
            // A navigation back stack entry passes its arguments to the factory; any other owner
            // gets an empty Bundle, so the factory must work without arguments.
            val bundle = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
            val factory = LocalViewModelInjector.current.factory(bundle)
            // Owners with a default factory contribute their creation extras; otherwise the view
            // model is created with none.
            val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                viewModelStoreOwner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            // Scoped to the owner, so recompositions reuse the same CroppingViewModel until that
            // owner is cleared.
            val vm: CroppingViewModel = viewModel(
                viewModelStoreOwner = viewModelStoreOwner, factory = factory, extras = extras
            )
            // Icons are dark only in DARK mode, and each bar stays visible unless its mode is
            // HIDDEN.
            CroppingScreenView(
                modifier = Modifier.fillMaxSize().galleroSystemBar(
                    statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                    navBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                    isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN
                ),
                viewModel = vm,
                onBackClicked = {
                    hostViewModel.goBack()
                }
            )
        }
        // Collecting as state recomposes the wrapper whenever the host view model publishes a new
        // dialog value.
        val dialog = hostViewModel.dialogHandler.collectAsState()
        // Padding applies from outside in: 16dp left and right, then the safe content area, then
        // 56dp at the bottom.
        val insetsModifier =
            Modifier.padding(
                horizontal = 16.dp
            ).let {
                return@let it.safeContentArea()
            }.padding(bottom = 56.dp)
        GalleroDialogWrapper(insetsModifier, dialog.value)
    }
}
