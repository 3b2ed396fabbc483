/*
 * Renders an alert dialog in Compose from a GalleroAlertDialog configuration. GalleroAlert passes
 * the config to DialogSkeleton, which always draws the title and subtitle section. When the cancel
 * or ok button is visible, the skeleton also draws a divider and then the buttons area.
 * ButtonsSection picks a vertical three-button column when the action button is visible, and
 * otherwise a horizontal cancel/ok row. Semantics traversal indexes run from the title (0) through
 * the subtitle (0.1) to the buttons (0.3 to 0.5), so screen readers reach the text before the
 * buttons.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import dimens.Dimens
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * A get() property, so the default() call and this apply block run again on every access instead
 * of once.
 */
private val PreviewDialog get() = GalleroAlertDialog.default()
    .apply {
        title.text = "Alert title?"
        okButton.text = "Yes, alert title"

        // A visible action button makes ButtonsSection take the three-button column in the preview
        // that uses this config unchanged.
        actionButton.visible = true
        actionButton.text = "Alert and rofl, lol"
        actionButton.foreground.color = GalleroColor(Color.Black)

        cancelButton.text = "Cancel"

        cancelButton.visible = true
        cancelButton.foreground.color = GalleroColor(Color.Black)
    }

/**
 * All buttons in both layouts use this fixed height.
 */
private val ButtonHeight = 48.dp

/**
 * Each slot gets its modifier from here, so width, padding and minimum height are decided by the
 * skeleton and not by the callers. The early return checks only the cancel and ok buttons, so the
 * divider and bottomContent are skipped whenever both are hidden.
 */
@Composable
private fun DialogSkeleton(
    modifier: Modifier = Modifier,
    cancelButton: ButtonConfiguration,
    okButton: ButtonConfiguration,
    topContent: @Composable (modifier: Modifier) -> Unit,
    bottomContent: @Composable (modifier: Modifier) -> Unit,
    dividerColor: GalleroColor,
) {
    // Clipping to DialogShape cuts the divider and both slots to the rounded corners.
    Column(
        modifier = modifier.clip(shape = DialogShape)
    ) {
        // The top slot gets full width and 16dp of padding on every side.
        topContent(Modifier.fillMaxWidth().padding(ContentPadding))
        // Without visible buttons neither the divider nor the buttons area is shown
        if (!cancelButton.visible && !okButton.visible) return

        // The divider is a Spacer 1dp tall, filled with the configured divider color across the
        // full width.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(DividerThickness)
                .background(dividerColor.colorOrPalette())
        )

        // heightIn comes before padding, so the 72dp minimum includes the padding. That leaves at
        // least 40dp for content: 72 - 2 * 16. A 48dp button row gives 48 + 32 = 80dp, so the
        // minimum only matters for shorter content.
        bottomContent(
            Modifier
                .heightIn(min = ContentMinHeight)
                .fillMaxWidth()
                .padding(ContentPadding)
        )
    }
}

/**
 * Preview of an alert with 3 buttons
 * One button in one line each row
 */
@Preview(showBackground = true)
@Composable
private fun PreviewThreeButtonAlert() {
    // Uses PreviewDialog unchanged, so the action button is visible and the three-button column is
    // shown.
    GalleroAlert(
        config = PreviewDialog,
        okClick = {},
        cancelClick = {}
    )
}

/**
 * Preview of an alert with 2 buttons
 * Cancel and Ok horizontally aligned
 */
@Preview(showBackground = true)
@Composable
private fun PreviewTwoButtonAlert() {
    // Hides the action button on its own copy of PreviewDialog, so ButtonsSection takes the
    // two-button branch.
    val dialog = PreviewDialog.apply { actionButton.visible = false }
    GalleroAlert(
        config = dialog,
        okClick = {},
        cancelClick = {}
    )
}

/**
 * Public entry point. fillMaxWidth is applied again on the passed modifier, so the dialog fills
 * the width even when a caller's modifier lacks it. actionClick defaults to a no-op so callers
 * without an action button can omit it.
 */
@Composable
fun GalleroAlert(
    modifier: Modifier = Modifier.fillMaxWidth(),
    config: GalleroAlertDialog,
    okClick: () -> Unit,
    actionClick: () -> Unit = {},
    cancelClick: () -> Unit
) {
    DialogSkeleton(
        modifier = modifier.fillMaxWidth(),
        cancelButton = config.cancelButton,
        okButton = config.okButton,
        topContent = { topModifier ->
            TopSection(modifier = topModifier, config = config)
        },
        bottomContent = { buttonsModifier ->
            ButtonsSection(
                modifier = buttonsModifier,
                config = config,
                okClick = okClick,
                actionClick = actionClick,
                cancelClick = cancelClick
            )
        },
        dividerColor = config.dividerColor
    )
}

/**
 * Chooses the layout only from actionButton.visible. The ok and cancel configs are passed on to
 * GalleroButton in both branches without a visibility check here.
 */
@Composable
private fun ButtonsSection(
    modifier: Modifier,
    config: GalleroAlertDialog,
    okClick: () -> Unit,
    actionClick: () -> Unit,
    cancelClick: () -> Unit
) {
    if (config.actionButton.visible) {
        ThreeButtonsSection(
            modifier = modifier,
            config = config,
            okClick = okClick,
            actionClick = actionClick,
            cancelClick = cancelClick
        )
    } else {
        // In this branch okClick becomes submitClick and cancelClick becomes closeClick.
        TwoButtonsSection(
            modifier = modifier,
            config = config,
            submitClick = okClick,
            closeClick = cancelClick
        )
    }
}

/**
 * Component with Title and subtitle showed in alert
 */
@Composable
private fun TopSection(
    modifier: Modifier,
    config: GalleroAlertDialog,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (config.title.visible) {
            // The same resolved text is both displayed and used as the content description.
            val title = config.title.textValue

            // Keyed on the title text, so the semantics block is built again only when the text
            // changes. isTraversalGroup makes the title its own traversal group, read first at
            // index 0.
            val titleSemantics = remember(title) {
                fun SemanticsPropertyReceiver.() {
                    traversalIndex = 0f
                    isTraversalGroup = true
                    contentDescription = title
                }
            }
            Text(
                text = title,
                modifier = Modifier.semantics(properties = titleSemantics),
                color = config.title.color.colorOrPalette(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = TitleMaxLines,
                style = LocalGalleroTheme.current.typography.title.withShadow(config.title)
            )
        }

        // The 6dp gap is drawn even when the title or subtitle is hidden.
        Spacer(
            modifier = Modifier
                .height(TitleSpacing)
        )

        if (config.subtitle.visible) {
            val subtitle = config.subtitle.textValue

            val subtitleSemantics = remember(subtitle) {
                fun SemanticsPropertyReceiver.() {
                    // 0.1 places the subtitle after the title at 0 and before the first button at
                    // 0.3.
                    traversalIndex = .1f
                    contentDescription = subtitle
                }
            }

            Text(
                text = subtitle,
                modifier = Modifier.semantics(properties = subtitleSemantics),
                color = config.subtitle.color.colorOrPalette(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = SubtitleMaxLines,
                style = LocalGalleroTheme.current.typography.subtitle.withShadow(config.subtitle)
            )
        }
    }
}

/**
 * Text longer than these limits is cut off with an ellipsis.
 */
private const val SubtitleMaxLines = 5
private const val TitleMaxLines = 2

/** Component used when alert has 3 buttons
 * One button in one line each row
 * @param modifier - modifier used for positioning
 */
@Composable
private fun ThreeButtonsSection(
    modifier: Modifier,
    config: GalleroAlertDialog,
    okClick: () -> Unit,
    actionClick: () -> Unit,
    cancelClick: () -> Unit
) {
    // Buttons are stacked ok, action, cancel from top to bottom. Their traversal indexes 0.3, 0.4
    // and 0.5 follow the same order.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        GalleroButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(ButtonHeight)
                .semantics {
                    traversalIndex = 0.3f
                },
            config = config.okButton,
            onClick = okClick,
        )

        Spacer(Modifier.height(ButtonSpacing))

        GalleroButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(ButtonHeight)
                .semantics {
                    traversalIndex = 0.4f
                },
            config = config.actionButton,
            onClick = actionClick,
        )

        Spacer(Modifier.height(ButtonSpacing))

        GalleroButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(ButtonHeight)
                .semantics {
                    traversalIndex = 0.5f
                },
            config = config.cancelButton,
            onClick = cancelClick,
        )
    }
}

/** Component used when alert has 2 buttons
 * Cancel and Ok horizontally aligned
 * @param modifier - modifier used for positioning
 */
@Composable
private fun TwoButtonsSection(
    modifier: Modifier,
    config: GalleroAlertDialog,
    submitClick: () -> Unit,
    closeClick: () -> Unit
) {
    // Cancel sits on the left and ok on the right. Each has weight 1f, so they split equally the
    // width left after the 8dp spacer. Traversal order is cancel (0.3) then ok (0.4), the reverse
    // of the three-button layout, where ok comes first.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        GalleroButton(
            modifier = Modifier
                .weight(1f)
                .height(ButtonHeight)
                .semantics {
                    traversalIndex = 0.3f
                },
            config = config.cancelButton,
            onClick = closeClick,
        )

        Spacer(Modifier.width(ButtonSpacing))

        GalleroButton(
            modifier = Modifier
                .weight(1f)
                .height(ButtonHeight)
                .semantics {
                    traversalIndex = 0.4f
                },
            config = config.okButton,
            onClick = submitClick,
        )
    }
}

/**
 * The corner radius comes from the shared Dimens.Corners.radius value.
 */
private val DialogShape = RoundedCornerShape(Dimens.Corners.radius)

/**
 * Applied to both the top section and the buttons area.
 */
private val ContentPadding = 16.dp
private val ContentMinHeight = 72.dp
private val DividerThickness = 1.dp

private val TitleSpacing = 6.dp

/**
 * Used as vertical spacing in the three-button column and as horizontal spacing in the two-button
 * row.
 */
private val ButtonSpacing = 8.dp
