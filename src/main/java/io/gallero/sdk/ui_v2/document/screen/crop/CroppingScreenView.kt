/*
 * Builds the document cropping screen: a top bar with a confirm action, the image with its crop
 * polygon, and a bottom bar of three actions. CroppingScreenView collects the view model's
 * StateFlows (applying, previewBitmap, detectEnabled, resetEnabled) and passes plain values and
 * callbacks down to CroppingContent, which stacks CropPolygonImageView above CropBottomBar. The
 * applying flag is shared state across all of it. While it is true, the back, confirm and
 * bottom-bar buttons are disabled and a spinner fades in over the confirm button. Confirm calls
 * applyCrop, and the bottom buttons call detectPolygon, rotateRight and rotateLeft.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.Bitmap
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import dimens.Dimens
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * Draws three equally wide bar buttons. Every one is disabled while progress is true, and detect
 * and reset also need their own flag. For example, detectEnabled=true with progress=true gives
 * enabled=false.
 */
@Composable
private fun CropBottomBar(
    configuration: CroppingScreenConfiguration,
    bottomBarBackground: GalleroColor,
    detectEnabled: Boolean,
    resetEnabled: Boolean,
    progress: Boolean,
    onDetectClicked: () -> Unit,
    onRotateClicked: () -> Unit,
    onResetClicked: () -> Unit
) {
    // Only the outer Box carries the background color, so the color also fills the padding and
    // safe-area space of the inner Row.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .background(bottomBarBackground.colorOrPalette())
    ) {
        // The Row takes the full width and pads 8 dp on every side. safeContentArea is called with
        // includeTop = false because the bar sits under the image, not at a screen top edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(8.dp)
                .safeContentArea(includeTop = false),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // weight(1f) on each of the three buttons splits the row width into thirds.
            // defaultMinSize keeps each button at least Dimens.Buttons.minHeight tall even when
            // its content is shorter.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(minHeight = Dimens.Buttons.minHeight)
                    .weight(1f),
                enabled = detectEnabled && !progress,
                config = configuration.bottomBar.detectButton,
                iconPainter = painterResource(R.drawable.ic_cropping_detect_polygon),
                onClick = onDetectClicked
            )

            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(minHeight = Dimens.Buttons.minHeight)
                    .weight(1f),
                enabled = !progress,
                config = configuration.bottomBar.rotateButton,
                iconPainter = painterResource(R.drawable.ic_cropping_rotate),
                onClick = onRotateClicked
            )

            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(minHeight = Dimens.Buttons.minHeight)
                    .weight(1f),
                enabled = resetEnabled && !progress,
                config = configuration.bottomBar.resetButton,
                iconPainter = painterResource(R.drawable.ic_cropping_reset),
                onClick = onResetClicked
            )
        }
    }
}

/**
 * Stacks the image over the bottom bar. The image gets weight(1f), so it fills whatever height the
 * bar leaves over, and the bar keeps its natural height.
 */
@Composable
internal fun CroppingContent(
    modifier: Modifier = Modifier,
    configuration: CroppingScreenConfiguration,
    bottomBarBackground: GalleroColor,
    imageState: State<Bitmap?>,
    croppingState: CroppingState,
    detectEnabled: Boolean,
    resetEnabled: Boolean,
    progress: Boolean,
    onDetectClicked: () -> Unit,
    onRotateClicked: () -> Unit,
    onResetClicked: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(configuration.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The polygon view receives three separately configured colors: one for the polygon edges,
        // one for the magnetic (snap) line and one for the handlers.
        CropPolygonImageView(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            croppingState = croppingState,
            imageState = imageState,
            edgeColor = configuration.croppingPolygonColor.colorOrPalette(),
            snapEdgeColor = configuration.croppingPolygonMagneticLineColor.colorOrPalette(),
            anchorColor = configuration.croppingHandlerColor.colorOrPalette()
        )

        // The arguments are positional, so their order must match CropBottomBar's parameters.
        // detectEnabled, resetEnabled and progress are all Boolean, and swapping any two of them
        // would still compile.
        CropBottomBar(
            configuration,
            bottomBarBackground,
            detectEnabled,
            resetEnabled,
            progress,
            onDetectClicked,
            onRotateClicked,
            onResetClicked
        )
    }
}

/**
 * Screen entry point. It builds the top bar once, then lays out the top bar above CroppingContent.
 * paddingValues is applied only to the content, never to the top bar.
 */
@Composable
fun CroppingScreenView(
    modifier: Modifier = Modifier,
    viewModel: CroppingViewModel,
    paddingValues: PaddingValues = PaddingValues(),
    onBackClicked: () -> Unit = { }) {

    // remember has no keys, so the bar object is created once for this call site. The title and
    // button lambdas read viewModel.config each time they are invoked. color, however, is taken
    // from viewModel.topBarBackground only once, and a later view model instance would not reach
    // it.
    val bar = remember {
        GalleroLocalTopBar(
            title = { viewModel.config.topBarTitle },
            cancelButton = { viewModel.config.topBarBackButton },
            cancelButtonIcon = { Icons.Default.ArrowBack },
            color = viewModel.topBarBackground,
            actions = {
                val applying by viewModel.applying.collectAsState()
                val progressAlpha by animateFloatAsState(
                    targetValue = if (applying) 1f else 0f,
                    animationSpec = tween(durationMillis = 250),
                    label = "progressAlpha"
                )
                if (viewModel.config.topBarConfirmButton.visible) {
                    // contentAlignment centers the spinner and the button on top of each other in
                    // the same slot.
                    Box(
                        modifier = Modifier
                            .wrapContentSize(),

                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(24.dp)
                                .graphicsLayer(alpha = progressAlpha),
                            color = paletteColor { sbColorOnPrimary },
                            strokeWidth = 2.dp
                        )

                        // The description is read once and used by both branches, so the icon and
                        // text variants announce the same text.
                        val accessibilityDescription = viewModel.config.topBarConfirmButton.accessibilityDescription.textValue
                        // The minimum width of 64 dp keeps the slot from shrinking to the 24 dp
                        // spinner when the button content is narrow.
                        Box(modifier = Modifier.widthIn(min = 64.dp)) {
                            if (viewModel.config.topBarConfirmButton.foreground.iconVisible) {
                                CompositionLocalProvider(LocalContentAlpha provides 1f) {
                                    // enabled = !applying blocks a second applyCrop call until
                                    // applying turns false again. The semantics block gives the
                                    // button its spoken description and button role.
                                    IconButton(
                                        onClick = viewModel::applyCrop,
                                        enabled = !applying,
                                        modifier = Modifier
                                            .semantics {
                                                contentDescription = accessibilityDescription
                                                role = Role.Button
                                            }
                                            .graphicsLayer(alpha = 1f - progressAlpha)

                                    ) {
                                        Icon(
                                            imageVector = Icons.Filled.Check,
                                            contentDescription = "",
                                            tint = viewModel.config.topBarConfirmButton.foreground.color.colorOrPalette()
                                        )
                                    }
                                }
                            } else {

                                // This text-style variant is used when the icon is hidden. It has
                                // no alpha fade, so during applying it stays visible and is only
                                // disabled.
                                GalleroButton(
                                    modifier = Modifier
                                        .semantics {
                                            contentDescription = accessibilityDescription
                                            role = Role.Button
                                        },
                                    config = viewModel.config.topBarConfirmButton,
                                    enabled = !applying,
                                    onClick = viewModel::applyCrop,
                                )
                            }
                        }
                    }
                }
            },
        )
    }

    Column(
        modifier = modifier
            .background(viewModel.config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Despite its name, enabled holds the applying value. It is negated to disable the back
        // button while a crop is being applied.
        val enabled by viewModel.applying.collectAsState()

        TopBar(config = bar, backButtonEnabled = !enabled, goBack = onBackClicked)

        CroppingContent(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(paddingValues),
            configuration = viewModel.config,
            bottomBarBackground = viewModel.bottomBarBackground,
            imageState = viewModel.previewBitmap.collectAsState(),
            croppingState = viewModel.state,
            detectEnabled = viewModel.detectEnabled.collectAsState().value,
            resetEnabled = viewModel.resetEnabled.collectAsState().value,
            progress = viewModel.applying.collectAsState().value,
            onDetectClicked = viewModel::detectPolygon,
            onRotateClicked = viewModel::rotateRight,
            onResetClicked = viewModel::rotateLeft
        )
    }
}

@Preview
@Composable
private fun CroppingScreenPreview() {
    GalleroDocumentPreview {
    }
}
