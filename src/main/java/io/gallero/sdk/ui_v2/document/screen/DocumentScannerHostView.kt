/*
 * Hosts the document scanner UI in Compose. It connects the view model's event flows to the
 * caller's callbacks and to the system image picker, provides the theme and animation-metadata
 * locals, and runs a NavHost whose graph comes from documentScannerNavGraph. Picker results are
 * turned into URIs and handed back through emitPictureImportResult. While the NavHost is composed,
 * the view model holds a weak reference to its nav controller. Dialogs from the view model's
 * dialog handler state are drawn above the navigation content.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroStrings
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentAnimationMetadata
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings
import io.gallero.sdk.ui_v2.document.utils.extractUris
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Broad type for the picker intent; the exact accepted formats are narrowed by
 * supportedImageMimeTypes through EXTRA_MIME_TYPES.
 */
internal const val imageMimeType = "image/*"

internal val supportedImageMimeTypes = arrayOf("image/jpeg", "image/png", "image/webp", "image/heic")

@Composable
internal fun DocumentScannerHostView(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onDocumentScannerClosed: (ScannerCloseResult) -> Unit = {},
    onDocumentSubmitted: (String) -> Unit = {},
    hostViewModel: DocumentScannerHostViewModel,
) {
    // Without keys, remember maps the localization only once for the life of this composition, so
    // later changes to the configuration's localization are not picked up here.
    val scanningLocalization = remember { hostViewModel.configuration.localization.mappedStrings() }
    val scope = rememberCoroutineScope()
    val pictureImportResult =
        rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK result with a non-null data intent is forwarded; a cancelled
                // picker or an empty result does nothing.
                result.data?.let { resultIntent ->
                    val originalUris =
                        extractUris(resultIntent)
                    // Launched in the composition's coroutine scope, so the import is cancelled if
                    // the host leaves composition.
                    scope.launch {
                        emitPictureImportResult(hostViewModel, originalUris)
                    }
                }
            }
        }
    // The Unit key starts this collection once and keeps it running while the host is composed;
    // every screen event opens the picker with multiple selection, whatever the event's value.
    LaunchedEffect(Unit) {
        pictureImportResult.let { launcher ->
            hostViewModel.screenEvents.onEach {
                launcher.launchPicker(allowMultiple = true)
            }.launchIn(this)
        }
    }
    // Each close result emitted by the view model is passed straight to the caller's close
    // callback.
    LaunchedEffect(Unit) {
        hostViewModel.activityEvents.onEach { scannerCloseResult ->
            onDocumentScannerClosed(scannerCloseResult)
        }.launchIn(this)
    }
    // Each submitted document id is forwarded to onDocumentSubmitted as it arrives.
    LaunchedEffect(Unit) {
        hostViewModel.resultDocumentIds.onEach { documentResultId ->
            onDocumentSubmitted(documentResultId)
        }.launchIn(this)
    }
    val galleroPalette = hostViewModel.configuration.palette

    CompositionLocalProvider(
        LocalGalleroTheme provides
            GalleroTheme(
                palette = galleroPalette,
                strings = GalleroStrings(scanningLocalization),
            ),
        LocalDocumentAnimationMetadata provides mutableMapOf(),
    ) {
        Box(
            modifier =
                modifier.keepScreenOn(
                    hostViewModel.configuration.keepScreenOn,
                )
        ) {
            val navController = rememberNavController()
            // Registers the controller with the view model, so navigation requested by the view
            // model can reach this NavHost.
            handleNavigation(navController = navController, hostViewModel = hostViewModel)
            NavHost(
                navController = navController,
                startDestination = "scanImport",
                modifier = Modifier.fillMaxWidth(),
                enterTransition = ForwardEnterTransition,
                exitTransition = ForwardExitTransition,
                popEnterTransition = BackEnterTransition,
                popExitTransition = BackExitTransition,
            ) {
                documentScannerNavGraph(
                    enableBackNavigation = enableBackNavigation,
                    scope = scope,
                    hostViewModel = hostViewModel,
                    navController = navController,
                )
            }
        }
        // Placed after the Box inside the same provider, so dialogs use the same theme and are
        // drawn above the screens; the padding keeps them off the sides and 56 dp above the bottom
        // of the safe area.
        GalleroDialogWrapper(
            modifier = Modifier.padding(horizontal = 16.dp).safeContentArea().padding(bottom = 56.dp),
            handler = hostViewModel.dialogHandlerState.collectAsState().value,
        )
    }
}

@Composable
internal fun handleBackNavigation(
    enableBackNavigation: Boolean,
    scope: CoroutineScope,
    hostViewModel: DocumentScannerHostViewModel,
) {
    // When disabled, this handler does not consume the back press, so it falls through to other
    // handlers; when enabled, going back is delegated to the view model.
    BackHandler(enabled = enableBackNavigation) {
        scope.launch { hostViewModel.goBack() }
    }
}

@Composable
private fun handleNavigation(navController: NavHostController, hostViewModel: DocumentScannerHostViewModel) {
    LaunchedEffect(navController) {
        // A weak reference keeps the view model from holding the controller alive after the
        // composition ends.
        hostViewModel.navControllerReference = WeakReference(navController)
    }
    DisposableEffect(navController) {
        // Runs on disposal or when navController changes, so the view model never keeps a
        // reference to a controller that has left composition.
        onDispose {
            hostViewModel.navControllerReference = WeakReference(null)
        }
    }
}

// Opens the system picker for images of the supported types.
internal fun ActivityResultLauncher<Intent>.launchPicker(allowMultiple: Boolean) {
    val pickPictureIntent =
        Intent().apply {
            type = imageMimeType
            action = Intent.ACTION_GET_CONTENT
            // Restricts the picker to content that is already on the device.
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
            putExtra(Intent.EXTRA_MIME_TYPES, supportedImageMimeTypes)
        }
    // Wrapping the intent in a chooser lets the user pick which app handles it, under the title
    // "Select Picture".
    this.launch(Intent.createChooser(pickPictureIntent, "Select Picture"))
}
