/*
 * Composables and helpers for the credit card scanner screen. CreditCardScannerViewInternal builds
 * a theme from the configuration's palette and from a map of names to texts that toLocalizationMap
 * reads by reflection. It provides that theme through LocalGalleroTheme and hands the view model's
 * collected UI state to CreditCardScannerContent. ProgressAnimationLayout draws a looping gradient
 * that runs around the finder outline, and CreditCardActionBar forwards action bar events to the
 * view model. getUserGuidanceString picks the guidance text for the current UI state, and the
 * remaining helpers give an example card image, a bottom padding for the action bar and a
 * design-time preview.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.withSaveLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import dimens.Dimens
import io.gallero.sap.SapManager
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.creditcard.StubCreditCardScanner
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.R
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroStrings
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenTextLocalization
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScanningProgressConfiguration

/**
 * Draws a soft highlight that travels around the finder rectangle once per
 * config.animationDuration milliseconds. Nothing is drawn while showPolygon is false. The finder
 * coordinates are used directly as canvas pixels, so they must be in this canvas's coordinate
 * space.
 */
@Composable
internal fun ProgressAnimationLayout(
    config: CreditCardScanningProgressConfiguration,
    showPolygon: Boolean,
    finder: IntRect,
    fatness: Dp,
    cornerRadius: Dp,
) {
    // The float runs linearly from 0 to 1 and then restarts at 0, so the highlight keeps circling
    // in one direction without reversing.
    val transition = rememberInfiniteTransition(label = "progress_infinite")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = config.animationDuration,
                easing = LinearEasing,
            ),
        ),
        label = "progress_float"
    )

    val path = Path()
    val density = LocalDensity.current

    val color = config.progressColor.colorOrPalette()

    // The 2.dp blur applies to everything drawn on this canvas and softens the edges of the
    // stroke.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .blur(2.dp),
        onDraw = {
            val width = size.width
            val height = size.height
            val fatnessPx: Float = fatness.toPx()
            val gradient = Brush.sweepGradient(
                listOf(
                    Color.Transparent,
                    color,
                ),
                Offset(width / 2f, height / 2f),
            )
            val centerCircle = Offset(width / 2f, height / 2f)
            // Outline of the finder, widened by half the stroke width
            path.reset()
            val offset = fatnessPx / 2
            val yTop = finder.top - offset
            val yBottom = finder.bottom + offset
            val xLeft = finder.left - offset
            val xRight = finder.right + offset
            path.moveTo(xLeft, yTop)
            path.lineTo(xRight, yTop)
            path.lineTo(xRight, yBottom)
            path.lineTo(xLeft, yBottom)
            path.lineTo(xLeft, yTop)
            path.close()

            if (showPolygon) {
                // The rotating gradient is only kept where the outline was drawn
                drawContext.canvas.withSaveLayer(Rect(0f, 0f, width, height), Paint()) {
                    // Opaque black stroke that only supplies alpha for the SrcIn blend below. Its
                    // colour never shows, and the corner path effect rounds each corner with a
                    // radius of cornerRadius in pixels.
                    drawPath(
                        path,
                        Color.Black,
                        style = Stroke(
                            width = fatnessPx,
                            cap = StrokeCap.Butt,
                            pathEffect = PathEffect.cornerPathEffect(cornerRadius.toPx()),
                        ),
                    )
                    withTransform(
                        {
                            // The progress value maps to an angle around the canvas centre. For
                            // example, a progress of 0.25 gives a 90 degree rotation, so the
                            // opaque end of the sweep gradient moves a quarter turn along the
                            // outline.
                            rotate(progress * 360f, centerCircle)
                        },
                        {
                            // SrcIn keeps the gradient only where the layer already has the
                            // stroke's alpha. The circle's radius equals the canvas width, so it
                            // covers the outline around the centre, and its colour fades from
                            // transparent to the progress colour to form a tail.
                            drawCircle(
                                gradient,
                                radius = width.toFloat(),
                                center = centerCircle,
                                blendMode = BlendMode.SrcIn,
                            )
                        },
                    )
                }
            }
        },
    )
}

/**
 * Bottom-aligned column that holds the camera action bar in a box of fixed height. Flash, zoom and
 * camera module state come from the view model's flows, and every action the bar emits goes back
 * through viewModel.onAction.
 */
@Composable
internal fun CreditCardActionBar(
    modifier: Modifier = Modifier,
    configuration: CreditCardScannerScreenConfiguration,
    viewModel: BaseCreditCardViewModel,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .height(Dimens.ActionBar.height),
            contentAlignment = Alignment.BottomCenter,
        ) {
            val actionBarConfiguration = configuration.actionBar
            // zoomFactorUi is collected with the zoom factor currently in zoomState as its start
            // value, so the first frame shows the current zoom before the flow emits.
            GalleroCameraActionBar(
                config = actionBarConfiguration,
                flashEnabled = viewModel.flashEnabled.collectAsState(),
                flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState(),
                zoomState = viewModel.zoomFactorUi.collectAsState(viewModel.zoomState.value.zoomFactor),
                cameraModule = viewModel.cameraModule.collectAsState(),
            ) {
                viewModel.onAction(it)
            }
        }
    }
}

/**
 * Entry composable of the screen. It wraps everything in the screen theme and keeps the screen on
 * when the configuration asks for it.
 */
@Composable
internal fun CreditCardScannerViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onCreditCardScannerClosed: (result: ScannerCloseResult) -> Unit = {},
    viewModel: BaseCreditCardViewModel,
) {
    // remember has no key, so the configuration is read once for as long as this call stays in the
    // composition. Passing another view model later does not change it.
    val config = remember { viewModel.configuration }

    // Configure theme
    val localization = remember {
        // The reflection pass runs only on the first composition, and the resulting map is reused
        // after that.
        config.localization.toLocalizationMap()
    }
    // The theme object is rebuilt on each recomposition, but it is made from the remembered
    // configuration and localization map.
    val theme = GalleroTheme(
        palette = config.palette,
        strings = GalleroStrings(localization)
    )
    CompositionLocalProvider(LocalGalleroTheme provides theme) {
        val context = LocalContext.current
        val inspectionMode = LocalInspectionMode.current
        // The State itself is passed on rather than its value, so CreditCardScannerContent reads
        // the current UI state whenever it needs it.
        val uiState = viewModel.uiStates.collectAsState()
        BoxWithConstraints(
            modifier = modifier.keepScreenOn(
                enabled = config.keepScreenOn,
            ),
        ) {
            // invoke runs inside the content object's scope, which also keeps the
            // BoxWithConstraints receiver in scope.
            with(CreditCardScannerContent(
                enableBackNavigation = enableBackNavigation,
                config = config,
                previewMode = inspectionMode,
                viewModel = viewModel,
                state = uiState,
                modifier = modifier,
                onCreditCardScannerClosed = onCreditCardScannerClosed,
                context = context,
            )) { invoke() }
        }
    }
}

/**
 * Builds the string map with one entry per String-typed field declared on the localization class,
 * keyed by the field's name. Fields of other types are skipped, and an instance with no such
 * fields gives an empty map.
 */
fun CreditCardScannerScreenTextLocalization.toLocalizationMap(): Map<String, String> {
    val result = mutableMapOf<String, String>()
    val config = this
    CreditCardScannerScreenTextLocalization::class.java.declaredFields.forEach { field ->
        field.isAccessible = true
        // Fields are visited in the order the JVM reports them, and each one is keyed by its own
        // field name.
        if (field.type == String::class.java) {
            val name = field.name
            val value = field.get(config) as String
            result[name] = value
        }
        // Accessibility is turned back off after each field, including the fields that were
        // skipped.
        field.isAccessible = false
    }
    return result
}

/**
 * Centres an example card image inside 16.dp horizontal and 8.dp vertical padding.
 */
@Composable
internal fun CreditCardExampleLayout() {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The image is at most 400.dp wide, and its height follows from the 1.58 width-to-height
        // ratio. For example, a width of 400dp gives a height of about 253dp.
        Image(
            painter = painterResource(id = R.drawable.sbsdk_driving_license_example),
            contentDescription = null,
            modifier = Modifier
                .widthIn(max = 400.dp)
                .aspectRatio(1.58f)
                .fillMaxWidth(),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Bottom padding for the action bar, built from a base value plus the bottom safe-area inset.
 */
@Composable
internal fun calculateActionBarBottomPadding(insets: PaddingValues): Dp {
    // A top inset larger than the bottom inset chooses the 96.dp base; otherwise the base is
    // 16.dp. For example, a top inset of 24dp with a bottom inset of 0dp gives 96dp, and if the
    // safe-area bottom is 48dp the result is 144dp.
    val base = if (insets.calculateTopPadding() > insets.calculateBottomPadding()) {
        96.dp
    } else {
        16.dp
    }
    return with(LocalDensity.current) {
        // Only the bottom safe-area padding is added, because top, start and end are excluded.
        base.toPx().toDp() + getSaveAreaPadding(includeTop = false, includeStart = false, includeEnd = false).calculateBottomPadding()
    }
}

/**
 * Returns the guidance title for the given UI state. Null, and any state that is neither initial
 * nor scanning, gives null, which the else branch handles.
 */
@Composable
internal fun getUserGuidanceString(
    uiState: BaseCreditCardViewModel.UiState?,
    configuration: CreditCardScannerScreenConfiguration,
): String? {
    val title = when (uiState) {
        is BaseCreditCardViewModel.UiState.InitialState -> {
            configuration.scanStatusUserGuidance.title.text.textValue
        }

        is BaseCreditCardViewModel.UiState.ScanningState -> {
            // Problems in document detection come first. Card status is checked only when the
            // detection status is none of the three listed problems.
            when (uiState.detectionStatus) {
                DocumentDetectionStatus.OK_BUT_TOO_SMALL ->
                    configuration.scanStatusUserGuidance.statesTitles.tooSmall.textValue

                DocumentDetectionStatus.OK_BUT_BAD_ANGLES ->
                    configuration.scanStatusUserGuidance.statesTitles.badPerspective.textValue

                DocumentDetectionStatus.OK_BUT_TOO_DARK ->
                    configuration.scanStatusUserGuidance.statesTitles.tooDark.textValue

                else ->
                    when (uiState.cardStatus) {
                        // SUCCESS and INCOMPLETE both show the scanning-progress text; only
                        // ERROR_NOTHING_FOUND shows the no-card text.
                        CreditCardScanningStatus.ERROR_NOTHING_FOUND ->
                            configuration.scanStatusUserGuidance.statesTitles.noCardFound.textValue

                        CreditCardScanningStatus.SUCCESS ->
                            configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue

                        CreditCardScanningStatus.INCOMPLETE ->
                            configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue
                    }
            }
        }

        else -> null
    }
    return title
}

/**
 * Design-time preview that uses the default screen configuration and a preview view model backed
 * by StubCreditCardScanner.
 */
@Preview(device = "id:pixel_4_xl")
@Composable
fun PreviewSingleMode() {
    CreditCardScannerViewInternal(
        viewModel = PreviewCreditCardViewModel(
            configuration = CreditCardScannerScreenConfiguration(),
            assetsScanner = StubCreditCardScanner(
                SapManager(),
            ),
        ),
    )
}
