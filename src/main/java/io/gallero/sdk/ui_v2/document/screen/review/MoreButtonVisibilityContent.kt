/*
 * Renders the toolbar more button inside an animated-visibility scope. Its layout width is
 * published to moreButtonSize, and a click flips toolbarMenuShown. The button is dimmed and
 * disabled while the view model's scanState holds a value. Collecting scanState recomposes the
 * button whenever that state changes, so the enabled state follows the scan with no other wiring.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.semantics
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import io.gallero.sdk.ui_v2.common.utils.textValue

internal class MoreButtonVisibilityContent(
    private val viewModel: ReviewViewModel,
    private val moreButtonSize: MutableIntState,
    private val toolbarMenuShown: MutableState<Boolean>
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The button is dimmed and disabled while a scan state is present
        val hasScanState = viewModel.scanState.collectAsState().value != null
        // Read on each composition and used as the remember key below, so a changed description
        // rebuilds the semantics block.
        val more = viewModel.config.topBarMoreButton.accessibilityDescription.textValue
        IconButton(
            modifier = Modifier
                .onGloballyPositioned(
                    onGloballyPositioned = remember {
                        // Remembered without keys, so this listener and the click toggle keep the
                        // state objects seen in the first composition.
                        MoreButtonSizeListener(
                            moreButtonSize = moreButtonSize
                        )
                    }
                )
                .alphaDimIf(
                    dim = hasScanState
                )
                .semantics(
                    mergeDescendants = false,
                    properties = remember(more) { MoreButtonDescriptionSemantics(accessibilityString = more) }
                ),
            enabled = hasScanState.not(),
            onClick = remember { ToolbarMenuToggle(toolbarMenuShown = toolbarMenuShown) },
            content = { MoreButtonContent(viewModel = viewModel)() }
        )
    }
}
