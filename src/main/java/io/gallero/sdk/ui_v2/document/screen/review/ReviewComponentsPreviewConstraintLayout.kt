/*
 * Lays out a static preview of the document review screen inside a ConstraintLayout scope: page
 * navigation buttons, a page counter, two zoom buttons and two bottom bars. Each pass writes the
 * content tracker, resets the scope and creates six refs, then attaches each child through
 * constrainAs with a remembered constraint lambda. Every child is positioned relative to a Column
 * pinned to the bottom centre. The scope's helpers hash is read before reset and compared at the
 * end, and a change is reported to onHelpersChanged only after the composition commits.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope

import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType

/**
 * The tracker, scope and callback are supplied by the caller that owns the ConstraintLayout;
 * config supplies the themes for the review components.
 */
internal class ReviewComponentsPreviewConstraintLayout(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    // config
    private val config: DocumentScanningFlow
) {
    @Composable
    operator fun invoke() {
        // Written at the start of every content pass so that the holder of this shared state sees
        // the content was composed again.
        contentTracker.value = Unit
        // Captured before reset so that it can be compared after this pass has added its
        // constraints.
        val helpersHashCode = scope.helpersHashCode
        // Clears the scope before createRefs, so each pass builds its refs from a reset scope
        // rather than adding to the previous pass's refs.
        scope.reset()
        val (
            zoomInImageRef,
            zoomOutImageRef,
            pageCounterRef,
            nextBtnRef,
            prevBtnRef,
            layoutRef,
        ) = scope.createRefs()
        // Shared by both page buttons, so each is 44 dp wide.
        val pageBtnSize: Modifier = Modifier.width(44.dp)

        // ==================
        // previous page button
        // ==================
        remember<ConstrainScope.() -> Unit>(
            layoutRef,
        ) {
            {
                // The button is centred on the bottom Column's vertical span, not on the parent's.
                centerVerticallyTo(layoutRef)
                // Pins the button to the parent's left edge; the next button mirrors this on the
                // right.
                start.linkTo(parent.start)
            }
        }
            .let { prevPageCStateLambda ->
                navigationButton(
                        modifier = scope
                        .run { pageBtnSize
                        .constrainAs(prevBtnRef, prevPageCStateLambda) },
                        config.screens.review.switchPreviousPageButton,
                        drawableRes = R.drawable.ic_review_go_previous_page,
                        isEnabled = true,
                        isVisible = true,
                        onClick = {}
                )
            }

        // ==================
        // next page button
        // ==================
        remember<ConstrainScope.() -> Unit>(
            layoutRef,
        ) {
            {
                // The lambda is remembered with layoutRef as its key, so the same instance is
                // reused while the ref stays equal.
                centerVerticallyTo(layoutRef)
                end.linkTo(parent.end)
            }
        }
            .let { nextPageCStateLambda ->
                navigationButton(
                        modifier = scope
                        .run { pageBtnSize
                        .constrainAs(nextBtnRef, nextPageCStateLambda) },
                        config.screens.review.switchNextPageButton,
                        drawableRes = R.drawable.ic_review_go_next_page,
                        isEnabled = true,
                        isVisible = false,
                        onClick = {},
                )
            }

        // ==================
        // page counter
        // ==================
        remember<ConstrainScope.() -> Unit>(
            layoutRef,
            prevBtnRef,
            nextBtnRef,
        ) {
            {
                // Keyed on all three refs, because the counter is chained between both buttons and
                // the Column.
                centerVerticallyTo(layoutRef)
                // With start and end linked to the inner edges of the two buttons, the counter is
                // centred in the gap between them.
                start.linkTo(prevBtnRef.end)
                end.linkTo(nextBtnRef.start)
            }
        }.let { pagerCountStateLambda ->
            pageCounter(
                    modifier = scope
                    .run { Modifier.constrainAs(pageCounterRef, pagerCountStateLambda) },
                    config.screens.review.pageCounter,
                    pagerState = rememberPagerState(
                        initialPage = 3,
                        initialPageOffsetFraction = 0f,
                        pageCount = { 10 }
                    ),
                    visiblePagesCount = 7
            )
        }

        // ==================
        // zoom in button
        // ==================
        Modifier.size(48.dp).let { imageSizePx ->
            remember<ConstrainScope.() -> Unit>(
                layoutRef,
            ) {
                {
                    // Aligns the right edge with the Column's and places the button directly above
                    // the Column.
                    end.linkTo(layoutRef.end)
                    // The theme comes from a default ReviewScreenConfiguration, not from config.
                    bottom.linkTo(layoutRef.top)
                }
            }.let { zoomInCStateLambda ->
                zoomButton(
                    modifier = scope
                        .run { imageSizePx
                        .constrainAs(zoomInImageRef, zoomInCStateLambda) },
                        theme = ReviewScreenConfiguration().zoomButton,
                        onClick = {},
                        zoomIn = true
                )
            }
        }

        // ==================
        // zoom out button
        // ==================
        Modifier.size(48.dp).let { imageSizePx ->
            remember<ConstrainScope.() -> Unit>(
                layoutRef,
                zoomInImageRef
            ) {
                {
                    // Stacked on top of the zoom-in button, so the vertical order from the bottom
                    // is Column, zoom in, zoom out.
                    end.linkTo(layoutRef.end)
                    bottom.linkTo(zoomInImageRef.top)
                }
            }.let { zoomOutCStateLambda ->
                zoomButton(
                    modifier = scope
                        .run { imageSizePx
                        .constrainAs(zoomOutImageRef, zoomOutCStateLambda) },
                        theme = ReviewScreenConfiguration().zoomButton,
                        onClick = {},
                        zoomIn = false
                )
            }
        }

        // ==================
        // layout ref
        // ==================
        scope.run {
            // The anchor for every other child; it takes no remember because its constraints refer
            // only to the parent.
            Modifier.constrainAs(layoutRef) {
                // Pinned to the parent's bottom edge and centred horizontally.
                bottom.linkTo(parent.bottom)
                centerHorizontallyTo(parent)
            }
        }.let { layoutModifier ->
            Column(
                    modifier = layoutModifier,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
            ) {
                // The first bar is shown with no progress type.
                bottomBar(
                    Modifier,
                    config.screens.review.bottomBar,
                    pageBtnBackgroundColor = config.appearance.bottomBarBackgroundColor,
                    onClick = {},
                    progressType = null,
                    1,
                    2
                )
                // The second bar is shown with an indeterminate progress type; the two bars are
                // stacked 16 dp apart.
                bottomBar(
                    Modifier,
                    config.screens.review.bottomBar,
                    pageBtnBackgroundColor = config.appearance.bottomBarBackgroundColor,
                    onClick = {},
                    progressType = ProgressType.Indeterminate,
                    1,
                    1
                )
            }
        }

        // A differing hash means this pass changed the scope's helpers.
        if (scope.helpersHashCode != helpersHashCode) {
            // Deferred to SideEffect so the callback runs only after this composition is applied,
            // not while it is still composing.
            SideEffect { onHelpersChanged() }
        }
    }
}
