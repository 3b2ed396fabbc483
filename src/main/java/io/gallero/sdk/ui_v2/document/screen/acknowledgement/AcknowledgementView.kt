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
import io.gallero.sdk.ui_v2.common.components.BarButton
import io.gallero.sdk.ui_v2.common.components.GalleroIconHint
import io.gallero.sdk.ui_v2.common.components.systemBarModifier
import io.gallero.sdk.ui_v2.common.utils.styledTextValue
import io.gallero.sdk.ui_v2.document.DocumentResources
import io.gallero.sdk.ui_v2.document.components.ZoomablePageImage
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementBottomBar
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar

/**
 * Screen that shows the captured page for confirmation. The user can retake it or accept it, and a
 * warning hint appears when the view model reports poor image quality.
 */
@Composable
internal fun AcknowledgementView(
    modifier: Modifier = Modifier,
    viewModel: AcknowledgementViewModel,
    paddingValues: PaddingValues,
    onBackClicked: () -> Unit = {},
) {
    val configuration: AcknowledgementScreenConfiguration = remember { viewModel.configuration }
    // Built once with no keys. The title stays a lambda, so it is read when the top bar draws, not
    // when this object is created.
    val galleroLocalTopBar = remember {
        GalleroLocalTopBar(
            title = { viewModel.configuration.topBarTitle },
            cancelButton = {
                ButtonConfiguration().apply {
                    this.visible = false
                    foreground.iconVisible = true
                }
            },
            background = viewModel.topBarBackground,
        )
    }
    Column(
        modifier = modifier
            .background(configuration.backgroundColor.colorOrPalette())
    ) {
        TopBar(galleroLocalTopBar, onBackClicked = onBackClicked)
        // Weight 1f gives the image all height left over after the top bar, hint and bottom bar.
        // The constraints are measured inside the 16dp padding. For example, a 360dp-wide screen
        // at density 3 leaves 328dp, which is 984px for maxSize.
        BoxWithConstraints(
            Modifier
                .clipToBounds()
                .padding(16.dp)
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            with(LocalDensity.current) {
                ZoomablePageImage(
                    modifier = Modifier.fillMaxSize().clearAndSetSemantics { },
                    page = viewModel.page,
                    minZoom = 1.0f,
                    maxZoom = 2.0f,
                    maxSize = Size(maxWidth.toPx(), maxHeight.toPx())
                )
            }
        }
        val textValue = styledTextValue(viewModel.configuration.badImageHint.title)
        // Keyed on the text, so the semantics lambda is recreated only when the hint title
        // changes. The traversal group keeps the hint read as one unit.
        val badImageHintSemantics: SemanticsPropertyReceiver.() -> Unit = remember(textValue) {
            {
                this.contentDescription = textValue
                this.isTraversalGroup = true
            }
        }
        GalleroIconHint(
            modifier = Modifier.fillMaxWidth().wrapContentHeight().semantics(properties = badImageHintSemantics),
            galleroIconState = viewModel.showBadImageHint,
            galleroIconSource = configuration.badImageHint.icon,
            placeholder = painterResource(id = DocumentResources.DocumentDrawableResources.ic_image_warning),
            color = configuration.badImageHint.background,
            isResultOkColor = true,
            text = configuration.badImageHint.title,
            maxLines = 5
        )
        BottomBar(
            modifier = Modifier.fillMaxWidth().background(viewModel.bottomBarBackground.colorOrPalette()).wrapContentHeight(),
            config = configuration.bottomBar,
            isGoodQuality = viewModel.hasGoodQuality,
            onRetakeClicked = { viewModel.onUiAction(AcknowledgementAction.Retake) },
            onAcceptClick = { viewModel.onUiAction(AcknowledgementAction.Accept) },
        )
    }
}

/**
 * Retake button on the left and an accept button on the right. Which accept configuration is used
 * depends on image quality, but both call the same accept callback.
 */
@Composable
private fun BottomBar(
    modifier: Modifier,
    config: AcknowledgementBottomBar,
    isGoodQuality: Boolean,
    onRetakeClicked: () -> Unit = {},
    onAcceptClick: () -> Unit = {},
) {
    Column(modifier = modifier) {
        Column(
            modifier = Modifier
                .systemBarModifier(false)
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
                // 48dp keeps the button at the usual minimum touch-target height even when its
                // content is smaller.
                BarButton(
                    modifier = Modifier.weight(.5f).defaultMinSize(minHeight = 48.dp),
                    conf = config.retakeButton,
                    placeholder = painterResource(id = DocumentResources.DocumentDrawableResources.ic_reset),
                    onClick = onRetakeClicked
                )
                // The spacer is added only when retake and at least one accept button are visible.
                // With weights 0.5, 1 and 0.5, each button gets a quarter of the row and the gap
                // gets half.
                if (config.retakeButton.visible && (config.acceptWhenNotOkButton.visible || config.acceptWhenOkButton.visible)) {
                    Box(Modifier.weight(1f))
                }
                if (isGoodQuality) {
                    BarButton(
                        modifier = Modifier.weight(.5f).defaultMinSize(minHeight = 48.dp),
                        conf = config.acceptWhenOkButton,
                        placeholder = painterResource(id = DocumentResources.DocumentDrawableResources.ic_done_24),
                        onClick = onAcceptClick
                    )
                } else {
                    BarButton(
                        modifier = Modifier.weight(.5f).defaultMinSize(minHeight = 48.dp),
                        conf = config.acceptWhenNotOkButton,
                        placeholder = painterResource(id = DocumentResources.DocumentDrawableResources.ic_done_24),
                        onClick = onAcceptClick
                    )
                }

            }
        }
    }
}
