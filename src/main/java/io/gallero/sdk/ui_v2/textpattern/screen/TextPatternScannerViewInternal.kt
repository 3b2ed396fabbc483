/*
 * Builds the text pattern scanner screen in Compose. The view model's configuration supplies a
 * palette and localized strings, which become a GalleroTheme provided to everything below. Inside
 * that theme, a BoxWithConstraints takes the caller's modifier plus the configuration's
 * keepScreenOn flag. It hands its scope to the content built by
 * TextPatternScannerViewInternalBoxContent. Helper functions size the action bar's bottom padding
 * and draw the camera action bar from the view model's state flows. Another helper turns the
 * localization object's string fields into the map the theme's strings use.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dimens.Dimens
import io.gallero.sdk.textpattern.StubTextPatternScanner
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroStrings
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenTextLocalization

@Composable
fun TextPatternScannerViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onTextPatternScannerClosed: (ScannerCloseResult) -> Unit = {},
    viewModel: BaseTextPatternViewModel
) {
    // remember has no keys, so the configuration and the string map from it are computed only once
    // while this composable stays in composition. This keeps the reflection below from running on
    // every recomposition.
    val config = remember { viewModel.configuration }
    val localizedStrings = remember { config.localization.localizationToMap() }

    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = config.palette,
            strings = GalleroStrings(localizedStrings)
        )
    ) {
        // These locals are read here, inside the theme provider, and captured so the box content
        // receives them as plain arguments.
        val context = LocalContext.current
        val inspectionMode = LocalInspectionMode.current
        val density = LocalDensity.current

        // TextPatternScannerViewInternalBoxContent returns a BoxWithConstraintsScope extension. It
        // is invoked with this, so it runs inside the box's scope and can read maxWidth and
        // maxHeight.
        val content: (@Composable BoxWithConstraintsScope.() -> Unit) = {
            TextPatternScannerViewInternalBoxContent(
                enableBackNavigation = enableBackNavigation,
                viewModel = viewModel,
                config = config,
                previewMode = inspectionMode,
                modifier = modifier,
                onTextPatternScannerClosed = onTextPatternScannerClosed,
                context = context,
                density = density,
            )(this)
        }

        BoxWithConstraints(
            modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn),
            propagateMinConstraints = false,
            content = content,
        )
    }
}

@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    // A box wider than tall gets 96 dp and any other shape gets 16 dp. For example, an 800×400 dp
    // box starts at 96 dp.
    var bottomPadding = if (maxWidth > maxHeight) 96.dp else 16.dp
    val density = LocalDensity.current
    // Snap the padding to whole pixels
    bottomPadding = with(density) { bottomPadding.roundToPx().toDp() }
    // Only the bottom safe-area inset is added, so 16 dp with a 24 dp bottom inset gives 40 dp.
    bottomPadding += getSaveAreaPadding(includeTop = false, includeStart = false, includeEnd = false).calculateBottomPadding()
    return bottomPadding
}


@Composable
internal fun TextPatternActionBar(
    modifier: Modifier = Modifier,
    configuration: TextPatternScannerScreenConfiguration,
    viewModel: BaseTextPatternViewModel
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.height(Dimens.ActionBar.height),
            contentAlignment = Alignment.Center
        ) {
            // Each flow is collected as state, so the bar recomposes when flash, zoom or camera
            // module values change. The zoom starts from zoomState's current factor until
            // zoomFactorUi emits.
            GalleroCameraActionBar(
                config = configuration.actionBar,
                flashEnabled = viewModel.flashEnabled.collectAsState(),
                flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState(),
                zoomState = viewModel.zoomFactorUi.collectAsState(viewModel.zoomState.value.zoomFactor),
                cameraModule = viewModel.cameraModule.collectAsState(),
                onAction = viewModel::onAction,
            )
        }
    }
}

@Preview(device = "id:pixel_4_xl")
@Composable
fun PreviewSingleMode() {
    // The default configuration and stub scanner let the preview render without a real camera or
    // recognizer.
    val config = TextPatternScannerScreenConfiguration()
    TextPatternScannerViewInternal(
        viewModel = StubTextPatternViewModel(
            screenConfig = config,
            scanner = StubTextPatternScanner()
        ),
    )
}

/**
 * Builds a map keyed by Kotlin property backing-field name using JVM reflection over declared
 * fields. Only fields whose type is exactly String are included, and all other fields are skipped.
 */
fun TextPatternScannerScreenTextLocalization.localizationToMap(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    val fields = TextPatternScannerScreenTextLocalization::class.java.declaredFields
    fields.forEach {
        // Access is opened so private backing fields can be read, then closed again after each
        // field.
        it.isAccessible = true
        if (it.type == String::class.java) {
            val key = it.name
            val value = it.get(this) as String
            map[key] = value
        }
        it.isAccessible = false

    }
    return map
}
