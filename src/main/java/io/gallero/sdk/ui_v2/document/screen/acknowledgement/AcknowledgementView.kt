/*
 * Renders the acknowledgement screen for a captured document page: a top bar, a zoomable preview
 * of the page, an optional bad-image hint and a bottom bar with retake and accept buttons.
 * AcknowledgementView reads configuration, the page, quality flags and colours from the view model
 * and sends button taps back through onUiAction as AcknowledgementAction values. The private
 * BottomBar chooses between two accept-button configurations using the quality flag. Both accept
 * configurations share one click handler.
 */
package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.geometry.Size
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroIconHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.components.ZoomablePageImage
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementBottomBar
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar

@Composable
internal fun AcknowledgementView(
    modifier: Modifier = Modifier,
    viewModel: AcknowledgementViewModel,
    paddingValues: PaddingValues,
    onBackClicked: () -> Unit = {},
) {
    // Remembered without a key, so the config object is read once when this composable enters
    // composition. A later replacement of viewModel.config is not seen here until the screen is
    // composed again.
    val configuration: AcknowledgementScreenConfiguration = remember { viewModel.config }
    // Built once per composition entry. The title lambda still reads viewModel.config each time it
    // is invoked, but topBarBackground is captured at creation. The cancel button is configured as
    // not visible while its foreground icon flag is set.
    val galleroLocalTopBar = remember {
        GalleroLocalTopBar(
            title = { viewModel.config.topBarTitle },
            cancelButton = {
                ButtonConfiguration().apply {
                    this.visible = false
                    foreground.iconVisible = true
                }
            },
            color = viewModel.topBarBackground,
        )
    }
    Column(
        modifier = modifier
            .background(configuration.backgroundColor.colorOrPalette())
    ) {
        TopBar(galleroLocalTopBar, goBack = onBackClicked)
        // weight(1f) gives the preview all column height left after the top bar, hint and bottom
        // bar. BoxWithConstraints then exposes that space, minus the 16dp padding, as maxWidth and
        // maxHeight.
        BoxWithConstraints(
            Modifier
                .clipToBounds()
                .padding(16.dp)
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // The density scope lets Dp.toPx convert the constraints. For example, a 300dp-wide
            // box at density 2.0 yields a maxSize width of 600f.
            with(LocalDensity.current) {
                // The empty clearAndSetSemantics block removes the image and its children from the
                // accessibility tree. The hint below carries the spoken description.
                ZoomablePageImage(
                    modifier = Modifier.fillMaxSize().clearAndSetSemantics { },
                    page = viewModel.page,
                    minScale = 1.0f,
                    doubleTapScale = 2.0f,
                    maxSize = Size(maxWidth.toPx(), maxHeight.toPx())
                )
            }
        }
        val textValue = viewModel.config.badImageHint.title.textValue
        // Keyed on the hint text, so a new semantics lambda is made only when that text changes.
        // The hint is then read as one traversal group with the title as its description.
        val badImageHintSemantics: SemanticsPropertyReceiver.() -> Unit = remember(textValue) {
            {
                this.contentDescription = textValue
                this.isTraversalGroup = true
            }
        }
        // Shown or hidden by viewModel.showBadImageHint. The title is limited to 5 lines.
        GalleroIconHint(
            modifier = Modifier.fillMaxWidth().wrapContentHeight().semantics(properties = badImageHintSemantics),
            visible = viewModel.showBadImageHint,
            icon = configuration.badImageHint.icon,
            iconImage = painterResource(id = R.drawable.ic_image_warning),
            background = configuration.badImageHint.background,
            text = configuration.badImageHint.title,
            maxLines = 5
        )
        // Both taps are routed to the view model as actions rather than handled here.
        BottomBar(
            modifier = Modifier.fillMaxWidth().background(viewModel.bottomBarBackground.colorOrPalette()).wrapContentHeight(),
            config = configuration.bottomBar,
            isGoodQuality = viewModel.hasGoodQuality,
            onRetakeClicked = { viewModel.onUiAction(AcknowledgementAction.RETAKE) },
            onAcceptClick = { viewModel.onUiAction(AcknowledgementAction.ACCEPT) },
        )
    }
}

@Composable
private fun BottomBar(
    modifier: Modifier,
    config: AcknowledgementBottomBar,
    isGoodQuality: Boolean,
    onRetakeClicked: () -> Unit = {},
    onAcceptClick: () -> Unit = {},
) {
    // The outer column takes the caller's modifier, including the background colour.
    // safeContentArea(false) is applied only to the inner column that holds the buttons.
    Column(modifier = modifier) {
        Column(
            modifier = Modifier
                .safeContentArea(false)
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GalleroBarButton(
                    modifier = Modifier.weight(.5f).defaultMinSize(minHeight = 48.dp),
                    config = config.retakeButton,
                    iconPainter = painterResource(id = R.drawable.ic_reset),
                    onClick = onRetakeClicked
                )
                // The spacer is added only when retake is visible and at least one accept
                // configuration is visible, whatever the current quality. If all three children
                // take their weights (.5, 1, .5), the spacer gets half of the row width and each
                // button a quarter.
                if (config.retakeButton.visible && (config.acceptWhenNotOkButton.visible || config.acceptWhenOkButton.visible)) {
                    Box(Modifier.weight(1f))
                }
                // Quality only selects which configuration is shown: acceptWhenOkButton or
                // acceptWhenNotOkButton. Both branches use the same icon and the same
                // onAcceptClick.
                if (isGoodQuality) {
                    GalleroBarButton(
                        modifier = Modifier.weight(.5f).defaultMinSize(minHeight = 48.dp),
                        config = config.acceptWhenOkButton,
                        iconPainter = painterResource(id = R.drawable.ic_done_24),
                        onClick = onAcceptClick
                    )
                } else {
                    GalleroBarButton(
                        modifier = Modifier.weight(.5f).defaultMinSize(minHeight = 48.dp),
                        config = config.acceptWhenNotOkButton,
                        iconPainter = painterResource(id = R.drawable.ic_done_24),
                        onClick = onAcceptClick
                    )
                }

            }
        }
    }
}
