/*
 * Renders the review screen's overflow dropdown with two entries, page reordering and deleting all
 * pages, styled entirely from a ReviewMorePopupMenu config. ReviewDropDownMenu reads and writes
 * visibility through the caller's MutableState, so the caller opens the menu and this code closes
 * it. Dismissal and item taps set that state to false, and a tap then forwards the matching
 * ReviewUiAction to onUiAction. ReviewMorePopupItem draws each row, showing icon and title only
 * when their config marks them visible.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.geometry.Offset
import io.gallero.sdk.ui_v2.common.PopupMenuItem
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.ReviewMorePopupMenu
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun ReviewDropDownMenu(
    modifier: Modifier = Modifier,
    config: ReviewMorePopupMenu,
    offset: Offset,
    expanded: MutableState<Boolean>,
    onUiAction: (ReviewUiAction) -> Unit
) {
    // Because background comes before clip in this chain, the 8dp rounding clips the padding and
    // content drawn after it, not the background fill itself.
    val menuModifier = modifier
        .wrapContentSize()
        .background(color = config.backgroundColor.colorOrPalette())
        .clip(RoundedCornerShape(8.dp))
        .padding(3.dp)

    // onDismissRequest fires on an outside tap or back press; only the caller's state changes, and
    // no ReviewUiAction is sent.
    DropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
        modifier = menuModifier,
        // The offset is given in pixels and converted to dp for the menu
        offset = DpOffset(
            x = with(LocalDensity.current) { offset.x.toDp() },
            y = with(LocalDensity.current) { offset.y.toDp() }
        )
    ) {
        // Each item sets expanded to false before invoking the action, so the menu state is
        // already closed when the handler runs.
        ReviewMorePopupItem(
            config = config.reorderPages,
            iconResId = R.drawable.ic_review_menu_reorder,
            onClick = {
                expanded.value = false
                onUiAction.invoke(ReviewUiAction.ReorderPages)
            }
        )
        // Same close-then-dispatch order as the reorder item, sending DeleteAll instead.
        ReviewMorePopupItem(
            config = config.deleteAll,
            iconResId = R.drawable.ic_review_menu_delete,
            onClick = {
                expanded.value = false
                onUiAction.invoke(ReviewUiAction.DeleteAll)
            }
        )
    }
}

@Composable
@Preview
private fun ReviewDropDownMenuPreview() {
    // Preview passes a fresh mutableStateOf(true) so the menu renders open, at zero offset with a
    // default config.
    GalleroDocumentPreview {
        ReviewDropDownMenu(
            modifier = Modifier,
            config = ReviewMorePopupMenu(),
            offset = Offset.Zero,
            expanded = mutableStateOf(true),
            onUiAction = {}
        )
    }
}

@Composable
private fun ReviewMorePopupItem(
    modifier: Modifier = Modifier,
    config: PopupMenuItem,
    @DrawableRes iconResId: Int,
    onClick: () -> Unit,
) {
    // The row's semantics carry this description with a Button role, so screen readers announce
    // the whole item as one button.
    val accessibilityString = config.accessibilityDescription.textValue
    DropdownMenuItem(
        onClick = onClick,
        modifier = modifier
            .semantics {
                contentDescription = accessibilityString
                role = Role.Button
            },
    ) {
        if(config.icon.visible) {
            // contentDescription is null because the row semantics already describe the item; the
            // icon is decorative.
            Icon(
                painter = painterResource(id = iconResId),
                contentDescription = null,
                tint = config.icon.color.colorOrPalette()
            )
            // The 12dp gap is added only with the icon, so a hidden icon leaves the title at the
            // row's start.
            Spacer(modifier = Modifier.width(12.dp))
        }
        // If both icon and title are hidden, the row is empty but still clickable and announced.
        if (config.title.visible) {
            Text(
                text = config.title.textValue,
                modifier = Modifier,
                color = config.title.color.colorOrPalette(),
                style = LocalGalleroTheme.current.typography.body.withShadow(config.title)
            )
        }
    }
}
