/*
 * Builds the Compose UI for the MRZ scanner screen. MrzScannerViewInternal reads the configuration
 * from the view model once and turns its localization into a string map by reflection. It provides
 * both as a GalleroTheme to everything below it, then passes the actual screen to
 * MrzScannerViewInternalBoxContent inside a BoxWithConstraints. mrzActionBar collects the view
 * model's camera flows as state for the camera action bar and sends its actions back to the view
 * model. mrzExampleLayout draws the preset's sample MRZ lines, and actionBarBottomPadding sizes
 * the bottom gap from the orientation plus the system bar inset.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dimens.Dimens
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroStrings
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.mrz.configuration.MrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenTextLocalization
import io.gallero.sdk.ui_v2.mrz.configuration.NoLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.ThreeLineMrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.TwoLineMrzFinderLayoutPreset

/**
 * Puts the camera action bar in a box of fixed action-bar height, so the bar takes the same space
 * whatever the camera state.
 */
@Composable
internal fun mrzActionBar(
  modifier: Modifier = Modifier,
  configuration: MrzScannerScreenConfiguration,
  viewModel: BaseMrzViewModel,
) {
  Column(modifier) {
    Box(
      modifier = Modifier.height(Dimens.ActionBar.height),
    ) {
      // Zoom starts from the zoom factor currently in zoomState and shows that value until
      // zoomFactorUi emits one of its own.
      GalleroCameraActionBar(
        config = configuration.actionBar,
        flashEnabled = viewModel.flashEnabled.collectAsState(),
        flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState(),
        zoomState = viewModel.zoomFactorUi.collectAsState(viewModel.zoomState.value.zoomFactor),
        cameraModule = viewModel.cameraModule.collectAsState(),
      ) {
        // Each action from the bar goes to the view model unchanged, and the view model does the
        // handling.
        viewModel.onAction(it)
      }
    }
  }
}

@Composable
internal fun mrzExampleLayout(
  preset: MrzFinderLayoutPreset
) {
  // Shows a static example of the MRZ lines of the selected layout preset.
  BoxWithConstraints(
    modifier = Modifier
      .fillMaxSize()
      .padding(horizontal = 16.dp, vertical = 8.dp),
    contentAlignment = Alignment.Center
  ) {
    // A zero-height box draws nothing, and this return also skips the division by numberOfLines
    // below.
    if (constraints.maxHeight == 0) return@BoxWithConstraints

    // This when has no else branch, so the compiler rejects it unless every preset type has a
    // branch. A new preset type needs a branch here and in the Column below.
    val numberOfLines = when (preset) {
      is ThreeLineMrzFinderLayoutPreset -> 3
      is TwoLineMrzFinderLayoutPreset -> 2
      is NoLayoutPreset -> 5
    }
    // Computed, but not used for the text layout
    val lineHeight = with(LocalDensity.current) { (constraints.maxHeight / numberOfLines).toDp() }
    // Monospace gives every MRZ character the same width, so the sample lines keep their column
    // alignment.
    val textStyle = LocalGalleroTheme.current.typography.body.copy(
      color = Color.White,
      fontSize = 30.sp,
      fontFamily = FontFamily.Monospace,
    )

    Column {
      // Every row gets the same weight, so the rows share the height equally. For example, 300 px
      // of height with a three-line preset gives each row 100 px.
      val lineModifier = Modifier.weight(1f)
      when (preset) {
        is ThreeLineMrzFinderLayoutPreset -> {
          Box(modifier = lineModifier, contentAlignment = Alignment.Center) {
            GalleroResponsiveText(
              text = preset.mrzTextLine1.textValue,
              color = Color.White,
              style = textStyle,
              targetTextSizeHeight = 20f.sp,
              maxLines = 1
            )
          }
          Box(modifier = lineModifier, contentAlignment = Alignment.Center) {
            GalleroResponsiveText(
              text = preset.mrzTextLine2.textValue,
              color = Color.White,
              style = textStyle,
              targetTextSizeHeight = 20f.sp,
              maxLines = 1
            )
          }
          Box(modifier = lineModifier, contentAlignment = Alignment.Center) {
            GalleroResponsiveText(
              text = preset.mrzTextLine3.textValue,
              color = Color.White,
              style = textStyle,
              targetTextSizeHeight = 20f.sp,
              maxLines = 1
            )
          }
        }

        is TwoLineMrzFinderLayoutPreset -> {
          // The two-line preset gets two equal rows, each half the available height.
          Box(modifier = lineModifier, contentAlignment = Alignment.Center) {
            GalleroResponsiveText(
              text = preset.mrzTextLine1.textValue,
              color = Color.White,
              style = textStyle,
              targetTextSizeHeight = 20f.sp,
              maxLines = 1
            )
          }
          Box(modifier = lineModifier, contentAlignment = Alignment.Center) {
            GalleroResponsiveText(
              text = preset.mrzTextLine2.textValue,
              color = Color.White,
              style = textStyle,
              targetTextSizeHeight = 20f.sp,
              maxLines = 1
            )
          }
        }

        is NoLayoutPreset -> {
          // do nothing
        }
      }
    }
  }
}

/**
 * Displays the MRZ scanner screen.
 *
 * @param modifier Optional modifier for the root container
 * @param enableBackNavigation Whether the system Back button closes the scanner.
 *   Default: `true`.
 * @param onMrzScannerClosed Callback invoked when the scanner closes;
 *   received value is [ScannerCloseResult].
 *   Default: no-op.
 * @param viewModel ViewModel for this screen.
 */
@Composable
internal fun MrzScannerViewInternal(
  modifier: Modifier = Modifier,
  enableBackNavigation: Boolean = true,
  onMrzScannerClosed: (ScannerCloseResult) -> Unit = {},
  viewModel: BaseMrzViewModel,
) {
  // remember has no keys, so this composition keeps the first configuration even if a different
  // view model is passed in later.
  val configuration = remember { viewModel.configuration }
  val colorPalette = configuration.palette
  // Reflection runs only once here, because the map is cached for the life of this composition.
  val localizations = remember { configuration.localization.localizationToMap() }

  // Descendants read the palette and the localized strings through LocalGalleroTheme instead of
  // receiving them as parameters.
  CompositionLocalProvider(
    LocalGalleroTheme provides GalleroTheme(
      colorPalette,
      strings = GalleroStrings(localizations)
    )
  ) {
    val context = LocalContext.current
    val isInspectionMode = LocalInspectionMode.current
    // keepScreenOn reads the view model's configuration directly, not the remembered copy above.
    BoxWithConstraints(
      modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn),
    ) {
      // The screen itself: back handling, camera permission, the scaffold with the top bar, the
      // camera action bar and the camera, the completion overlay and the introduction.
      MrzScannerViewInternalBoxContent(
        enableBackNavigation = enableBackNavigation,
        config = configuration,
        previewMode = isInspectionMode,
        viewModel = viewModel,
        modifier = modifier,
        onMrzScannerClosed = onMrzScannerClosed,
        context = context,
      )
    }
  }
}

/**
 * Shows only the three-line example layout with a default Palette, because this preview has no
 * view model.
 */
@Preview(device = "id:pixel_7_pro")
@Composable
fun PreviewSingleMode() {
  CompositionLocalProvider(
    LocalGalleroTheme provides GalleroTheme(Palette())
  ) {
    mrzExampleLayout(ThreeLineMrzFinderLayoutPreset())
  }
}

/**
 * Must run inside a BoxWithConstraints scope, since the orientation comes from that scope's
 * maxWidth and maxHeight.
 */
@Composable
internal fun BoxWithConstraintsScope.actionBarBottomPadding(): Dp {
  val isLandscape = maxWidth > maxHeight
  val baseElementsPadding = if (isLandscape) 96.dp else 16.dp
  // Snaps the padding to whole pixels. For example, at density 1.33, 16 dp is 21.28 px, which
  // becomes 21 px and so about 15.79 dp.
  val roundedPadding = with(LocalDensity.current) { baseElementsPadding.roundToPx().toDp() }
  // Get system navigation bar height
  val systemBarBottomPadding = getSaveAreaPadding(
    includeBottom = true,
  ).calculateBottomPadding()
  // For example, portrait with a 48 dp navigation bar gives 16 dp + 48 dp = 64 dp.
  return roundedPadding + systemBarBottomPadding
}

// Extension function to convert localization object to Map<String, String>
fun MrzScannerScreenTextLocalization.localizationToMap(): Map<String, String> {
  // Keys are the field names and values are their current strings. Only fields declared on this
  // class are read, not inherited ones.
  val map = mutableMapOf<String, String>()

  // Copy every String field via reflection
  val fields = MrzScannerScreenTextLocalization::class.java.declaredFields
  fields.forEach { field ->
    field.isAccessible = true
    // Only fields of exactly type String are copied, and fields of any other type are skipped. A
    // field holding null makes the cast below throw.
    if (field.type == String::class.java) {
      map[field.name] = field.get(this) as String
    }
    // Sets accessibility back after each read, so the field's reflective flag is left as it was
    // found.
    field.isAccessible = false
  }

  // Java reflection does not promise any order of declared fields, so callers should look entries
  // up by key and not rely on their order.
  return map
}
