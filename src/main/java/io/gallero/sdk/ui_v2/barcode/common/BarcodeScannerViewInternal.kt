/*
 * Renders the barcode scanner screen from a view model's configuration, and defines design-time
 * previews of it. BarcodeScannerViewInternal converts the localization into a name-to-text map
 * with mappedStrings and installs the palette and strings through LocalGalleroTheme. It then hands
 * the configuration, preview flag, context and close callback to BarcodeScannerViewInternalContent
 * inside a screen-on BoxWithConstraints. Each preview builds a BarcodeScannerScreenConfiguration
 * and wraps it in PreviewBarcodeViewModel, varying the scanning mode, sheet height, finder aspect
 * ratio and device size.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeTextLocalization
import io.gallero.sdk.ui_v2.barcode.configuration.CollapsedVisibleHeight
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.FinderStyle
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroStrings
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn

@Composable
internal fun BarcodeScannerViewInternal(
    modifier: Modifier = Modifier.fillMaxSize(),
    enableBackNavigation: Boolean = true,
    onBarcodeScannerClosed: (ScannerCloseResult) -> Unit = {},
    viewModel: BaseBarcodeViewModel
) {
    val configuration = remember { viewModel.configuration }
    // Kept with remember so the reflection pass in mappedStrings runs only on first composition,
    // not on every recomposition.
    val strings = remember { configuration.localization.mappedStrings() }

    // Descendants read the palette and strings through LocalGalleroTheme, so anything that needs
    // them must sit inside this provider.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            configuration.palette,
            strings = GalleroStrings(strings)
        )
    ) {
        // Both values are read inside the provider and passed down as plain arguments.
        // LocalInspectionMode is true under Compose preview tooling, which is how the previews
        // below get previewMode set.
        val context = LocalContext.current
        val isInPreview = LocalInspectionMode.current
        BoxWithConstraints(
            modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn)
        ) {
            // The builder returns a function that is invoked with this BoxWithConstraints scope,
            // so the content is laid out against the box's measured constraints.
            BarcodeScannerViewInternalContent(
                enableBackNavigation = enableBackNavigation,
                configuration = configuration,
                previewMode = isInPreview,
                viewModel = viewModel,
                modifier = modifier,
                onBarcodeScannerClosed = onBarcodeScannerClosed,
                context = context,
            ).invoke(this)
        }
    }
}

@Preview(device = "id:pixel_4_xl")
@Composable
internal fun PreviewMultipleModeLargeSheet() {
    // Built once per composition: a multiple-scanning use case with a LARGE collapsed sheet and a
    // 1.0 by 1.0 viewfinder aspect ratio.
    val configuration = remember {
        BarcodeScannerScreenConfiguration().also { configuration ->
            MultipleScanningMode().also {
                it.sheet.collapsedVisibleHeight = CollapsedVisibleHeight.LARGE
                configuration.useCase = it
            }
            FinderStyle.finderCorneredStyle().also {
                it.cornerRadius = 4.0
                it.strokeWidth = 5.0
            }
            configuration.viewFinder.aspectRatio = AspectRatio(width = 1.0, height = 1.0)
        }
    }

    BarcodeScannerViewInternal(
        viewModel = PreviewBarcodeViewModel(configuration),
    )
}

@Preview(device = "id:pixel_4_xl")
@Composable
internal fun PreviewMultipleModeSmallSheet() {
    val configuration = remember {
        BarcodeScannerScreenConfiguration().also { configuration ->
            MultipleScanningMode().also {
                // SMALL here, against LARGE in the previous preview, lets the two collapsed sheet
                // heights be compared on the same device.
                it.sheet.collapsedVisibleHeight = CollapsedVisibleHeight.SMALL
                configuration.useCase = it
            }
            configuration.viewFinder.style = FinderStyle.finderCorneredStyle().also {
                it.cornerRadius = 4.0
                it.strokeWidth = 5.0
            }
            configuration.viewFinder.aspectRatio = AspectRatio(width = 1.0, height = 1.0)
        }
    }

    BarcodeScannerViewInternal(
        viewModel = PreviewBarcodeViewModel(configuration),
    )
}

/**
 * A wide landscape spec of 1280 by 800 dp at 240 dpi, for checking the multiple-mode layout on a
 * large screen.
 */
@Preview(widthDp = 1024, heightDp = 1024, device = "spec:width=1280dp,height=800dp,dpi=240")
@Composable
internal fun PreviewSamsungFoldMultiple() {
    val configuration = remember {
        BarcodeScannerScreenConfiguration().also { configuration ->
            MultipleScanningMode().also {
                it.sheet.collapsedVisibleHeight = CollapsedVisibleHeight.LARGE
                configuration.useCase = it
            }
            FinderStyle.finderStrokedStyle().also {
                it.cornerRadius = 4.0
                it.strokeWidth = 5.0
            }
            configuration.viewFinder.aspectRatio = AspectRatio(width = 1.0, height = 1.0)
        }
    }

    BarcodeScannerViewInternal(
        viewModel = PreviewBarcodeViewModel(configuration),
    )
}

@Preview(widthDp = 1024, heightDp = 1024, device = "spec:width=1280dp,height=800dp,dpi=240")
@Composable
internal fun PreviewSamsungFoldMultipleSmallSheet() {
    val configuration = remember {
        BarcodeScannerScreenConfiguration().also { configuration ->
            MultipleScanningMode().also {
                it.sheet.collapsedVisibleHeight = CollapsedVisibleHeight.SMALL
                configuration.useCase = it
            }
            FinderStyle.finderCorneredStyle().also {
                it.cornerRadius = 4.0
                it.strokeWidth = 5.0
            }
            configuration.viewFinder.aspectRatio = AspectRatio(width = 1.0, height = 1.0)
        }
    }

    BarcodeScannerViewInternal(
        viewModel = PreviewBarcodeViewModel(configuration),
    )
}

@Preview(widthDp = 1024, heightDp = 1024, device = "spec:width=1280dp,height=800dp,dpi=240")
@Composable
internal fun PreviewSamsungFoldSingle() {
    // Uses a default configuration, with no use case, finder or sheet values set in this preview.
    BarcodeScannerViewInternal(
        viewModel = PreviewBarcodeViewModel(BarcodeScannerScreenConfiguration()),
    )
}

@Preview(device = "id:pixel_4_xl")
@Composable
internal fun PreviewSingleMode() {
    BarcodeScannerScreenConfiguration().apply {
        // Width 1.0 and height 2.0 give a viewfinder twice as tall as it is wide.
        viewFinder.aspectRatio = AspectRatio(width = 1.0, height = 2.0)
    }.let { configuration ->

        BarcodeScannerViewInternal(
            viewModel = PreviewBarcodeViewModel(configuration)
        )
    }
}

// Maps every String field of the localization to its value, keyed by the field name.
fun BarcodeTextLocalization.mappedStrings(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    // declaredFields yields only fields declared on BarcodeTextLocalization itself, not inherited
    // ones, so only those can reach the map.
    val fields = BarcodeTextLocalization::class.java.declaredFields
    for (field in fields) {
        field.isAccessible = true
        if (field.type == String::class.java) {
            // The key is the JVM field name. The cast assumes a non-null value, so a String field
            // holding null makes this call throw instead of adding an entry.
            map[field.name] = field.get(this) as String
        }
        field.isAccessible = false
    }
    return map
}
