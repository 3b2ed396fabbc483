/*
 * Compose pieces for a document review screen: a page counter for a pager, animated side arrows, a
 * zoom button, and a bottom bar whose buttons report taps to one onUiAction callback as
 * ReviewUiAction values. The bottom bar's state comes from progressType (null means idle),
 * pagesCount and pagesLimit. A non-null progressType disables every bar button and the submit
 * button, and the add button also needs pagesCount below pagesLimit. The side and zoom buttons
 * show their disabled state by dimming and dropping the tap in their own lambdas. A private
 * preview renders the bar with the default flow configuration.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton as MaterialIconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroRoundButton
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewBottomBarConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview
import androidx.compose.ui.tooling.preview.Preview
import dimens.Dimens

/**
 * Shows the pager position as a one-based index over the total, on a small rounded chip filled
 * with the configured background color.
 */
@Composable
fun PageCounter(
    modifier: Modifier = Modifier,
    config: UserGuidanceConfiguration,
    state: PagerState,
    pagesCount: Int
) {
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.small)
            .background(config.background.fillColor.colorOrPalette())
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        // PagerState.currentPage is zero-based, so it is shifted by one before formatting. The
        // configured title therefore receives the position first and the total second. For
        // example, currentPage 0 with pagesCount 3 gives the arguments 1 and 3. maxLines 1 keeps
        // the chip to a single line.
        Text(
            text = config.title.textValue.format(
                state.currentPage + 1,
                pagesCount
            ),
            modifier = Modifier.wrapContentSize(),
            color = config.title.color.colorOrPalette(),
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = LocalGalleroTheme.current.typography.caption
                .withShadow(config.title),
        )
    }
}

/**
 * Arrow-style button beside the page. isVisible drives the enter and exit animation, while
 * iconStyle.visible removes the button entirely.
 */
@Composable
fun PageSideButton(
    modifier: Modifier = Modifier,
    iconStyle: IconButton,
    @DrawableRes iconDrawableRes: Int,
    isVisible: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit
) {
    // A hidden style returns before anything is composed, so isVisible has an effect only when the
    // style is visible.
    if (!iconStyle.visible) return

    // The same hint is used twice: once in the merged semantics as a button description, and once
    // on the Icon itself.
    val hint = iconStyle.accessibilityDescription.textValue
    // Fading and scaling in and out together make the arrow grow and shrink in place rather than
    // pop.
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier
            .semantics(mergeDescendants = true) {
                contentDescription = hint
                role = Role.Button
            },
        enter = fadeIn() + scaleIn(),
        exit = fadeOut() + scaleOut(),
    ) {
        // The Material button is never disabled here, so it still reacts to touch. When isEnabled
        // is false, only the callback is skipped, and alphaDimIf dims the button to signal that
        // state.
        MaterialIconButton(
            onClick = { if (isEnabled) onClick() },
            modifier = Modifier
                .fillMaxSize()
                .alphaDimIf(!isEnabled)
        ) {
            Icon(
                painter = painterResource(iconDrawableRes),
                contentDescription = hint,
                tint = iconStyle.color.colorOrPalette()
            )
        }
    }
}

/**
 * Round zoom button that uses the same pattern as the side buttons: it dims when disabled and
 * drops the tap instead of disabling the underlying button.
 */
@Composable
fun ZoomButton(
    modifier: Modifier = Modifier,
    config: RoundButton,
    onZoom: () -> Unit,
    isEnabled: Boolean
) {
    val hint = config.accessibilityDescription.textValue
    GalleroRoundButton(
        modifier = modifier.alphaDimIf(!isEnabled),
        bgColor = config.backgroundColor.colorOrPalette(),
        onClickAction = { if (isEnabled) onZoom() },
        accessibilityDescription = hint,
    ) {
        // contentDescription is null because the round button already carries the accessibility
        // hint, so the icon is not announced twice.
        Icon(
            painter = painterResource(R.drawable.ic_review_zoom),
            contentDescription = null,
            tint = config.foregroundColor.colorOrPalette()
        )
    }
}

@Composable
@Preview
private fun Preview() {
    // remember builds the default configuration once, so it is not rebuilt on each recomposition.
    val configuration = remember { DocumentScanningFlow.default_() }
    GalleroDocumentPreview {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .background(configuration.screens.review.backgroundColor.colorOrPalette())
        ) {
            // The single reference pins the bar to the bottom of the parent layout.
            val bottomBar = createRef()
            // Idle state with pagesCount 1 and pagesLimit 1. Here 1 < 1 is false, so the add
            // button renders disabled while the other buttons are enabled.
            ReviewBottomBar(
                modifier = Modifier.constrainAs(bottomBar) {
                    bottom.linkTo(parent.bottom)
                },
                config = configuration.screens.review.bottomBar,
                bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
                onUiAction = {},
                progressType = null,
                pagesCount = 1,
                pagesLimit = 1,
            )
        }
    }
}

//
// Bottom bar
//

@Composable
fun ReviewBottomBar(
    modifier: Modifier = Modifier,
    config: ReviewBottomBarConfiguration,
    bottomBarBackground: GalleroColor,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
    pagesCount: Int,
    pagesLimit: Int
) {
    // Lays out the row of page actions on top and the full-width submit button below it, all over
    // the bottom bar background color.
    Column(
        modifier = modifier.background(bottomBarBackground.colorOrPalette()).safeContentArea(false),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ReviewBottomButtonsRow(
            modifier = Modifier.fillMaxWidth(),
            config = config,
            onUiAction = onUiAction,
            progressType = progressType,
            pagesCount = pagesCount,
            pagesLimit = pagesLimit,
        )

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Submit sends FinishClicked and is enabled only while progressType is null, which
            // blocks finishing during any kind of progress.
            GalleroButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                config = config.submitButton,
                onClick = { onUiAction(ReviewUiAction.FinishClicked) },
                enabled = progressType == null
            )
        }
    }
}

/**
 * Five equally weighted action buttons. Each one maps to one ReviewUiAction, and all of them share
 * the same loading rule.
 */
@Composable
private fun ReviewBottomButtonsRow(
    modifier: Modifier = Modifier,
    config: ReviewBottomBarConfiguration,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
    pagesCount: Int,
    pagesLimit: Int
) {
    // Any non-null progress type counts as loading, whatever its kind.
    val isLoading = progressType != null
    Row(
        modifier = modifier
            .wrapContentHeight()
            .padding(horizontal = 16.dp)
            .padding(top = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Add page sends ScanAgainClicked and also requires pagesCount below pagesLimit. For
        // example, 3 pages with a limit of 3 disables it, and a limit of 0 disables it always.
        GalleroBarButton(
            modifier = Modifier.defaultMinSize(minHeight = Dimens.BottomBar.minButtonHeight).weight(1f),
            config = config.addButton,
            iconPainter = painterResource(R.drawable.ic_review_add_page),
            enabled = !isLoading && pagesCount < pagesLimit,
            onClick = { onUiAction(ReviewUiAction.ScanAgainClicked) }
        )
        // Retake sends Retake and is disabled only while loading.
        GalleroBarButton(
            modifier = Modifier.defaultMinSize(minHeight = Dimens.BottomBar.minButtonHeight).weight(1f),
            config = config.retakeButton,
            iconPainter = painterResource(R.drawable.ic_review_retake_page),
            enabled = !isLoading,
            onClick = { onUiAction(ReviewUiAction.Retake) }
        )
        // Crop sends CropClicked and is disabled only while loading.
        GalleroBarButton(
            modifier = Modifier.defaultMinSize(minHeight = Dimens.BottomBar.minButtonHeight).weight(1f),
            config = config.cropButton,
            iconPainter = painterResource(R.drawable.ic_review_crop_page),
            enabled = !isLoading,
            onClick = { onUiAction(ReviewUiAction.CropClicked) }
        )
        // Rotate is disabled while loading like the others, but it also shows a progress indicator
        // when the progress type is Processing. It is the only button that shows progress.
        GalleroBarButton(
            modifier = Modifier.defaultMinSize(minHeight = Dimens.BottomBar.minButtonHeight).weight(1f),
            config = config.rotateButton,
            iconPainter = painterResource(R.drawable.ic_review_rotate_page),
            enabled = !isLoading,
            onClick = { onUiAction(ReviewUiAction.RotateClicked) },
            showProgress = progressType == ProgressType.Processing,
        )
        // Delete sends DeleteClicked and has no page-count rule, so it stays enabled while idle
        // even when pagesCount is 0.
        GalleroBarButton(
            modifier = Modifier.defaultMinSize(minHeight = Dimens.BottomBar.minButtonHeight).weight(1f),
            config = config.deleteButton,
            iconPainter = painterResource(R.drawable.ic_review_delete_page),
            enabled = !isLoading,
            onClick = { onUiAction(ReviewUiAction.DeleteClicked) }
        )
    }
}
