/*
 * Lays out the text-pattern scanner screen inside a BoxWithConstraints: a camera preview with a
 * view-finder overlay and an AR compose view drawn over it, then a full-width guidance hint along
 * the top. The top and bottom hints measure their own heights on layout and write them into
 * cameraHintSize and bottomHintSize. Those states feed the finder's top and bottom padding, so
 * when a hint's height changes the finder recomposes with insets that keep clear of it. The camera
 * is handed to the view model only when previewMode is false.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dimens.Dimens
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.ArComposeView
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.rememberViewFinderOverlay
import io.gallero.sdk.ui_v2.common.components.safeContentArea

/**
 * Acts as a composable function object, so an instance can be passed directly as
 * BoxWithConstraints content. cameraHintSize and bottomHintSize are owned by the caller and are
 * both read and written here.
 */
internal class BoxWithConstraintsContent(
    private val paddingValues: PaddingValues,
    private val context: Context,
    private val config: io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration,
    private val cameraHintSize: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val viewModel: BaseTextPatternViewModel,
    private val backgroundColor: Color,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
    private val previewMode: Boolean,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(constraintsScope: BoxWithConstraintsScope) {
        // Derived from the box constraints and used only as part of the finder's bottom padding
        // below.
        val paddingBottom = constraintsScope.calculateActionBarBottomPadding()
        // Only the bottom and end padding are removed, so the preview still reaches the top and
        // start edges of the box.
        val cameraModifier = Modifier
            .fillMaxSize()
            .padding(
                bottom = paddingValues.calculateBottomPadding(),
                end = paddingValues.calculateEndPadding(LocalLayoutDirection.current)
            )
        // The AR view hosts the scanner overlay composable, which is drawn above the camera
        // preview.
        val arComposeView = ArComposeView(context).apply {
            setContent {
                // The call returns a composable, and the trailing () renders it inside the AR
                // view.
                TextPatternScannerOverlayContent(
                    config = config,
                    viewModel = viewModel,
                    bitmap = bitmap,
                    density = density
                )()
            }
        }

        // Build finder overlay
        val finderOverlay = with(config.viewFinder) {
            // The finder starts below the top padding plus the measured top hint; for example,
            // 24dp of padding and a 40dp hint give 64dp.
            val finderPaddingTop = paddingValues.calculateTopPadding() + cameraHintSize.value
            // The bottom inset stacks the action-bar padding, a fixed extra inset and the measured
            // height of the bottom hint.
            val finderPaddingBottom = paddingBottom + Dimens.Screen.extraFinderInset + bottomHintSize.value

            // hintHeight is 0.dp because both hint heights are already counted in topPadding and
            // bottomPadding. If this returns null, the safe call skips the copy and the camera
            // receives a null finder configuration.
            rememberViewFinderOverlay(
                viewFinder = this,
                bottomPadding = finderPaddingBottom,
                topPadding = finderPaddingTop,
                hintHeight = 0.dp,
                bottomContent = {
                    Box(
                        contentAlignment = Alignment.TopCenter,
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .padding(horizontal = 24.dp)
                            .fillMaxWidth()
                            .wrapContentSize()
                            .onGloballyPositioned { coords ->
                                // The finder keeps clear of the bottom hint
                                bottomHintSize.value = with(density) { coords.size.height.toDp() }
                            }
                    ) {
                        // Shows the finder guidance text under the finder; its height is measured
                        // by the enclosing Box.
                        io.gallero.sdk.ui_v2.common.components.GalleroCameraHint(
                            visible = config.finderViewUserGuidance.visible,
                            modifier = Modifier.wrapContentSize(),
                            background = config.finderViewUserGuidance.background,
                            text = config.finderViewUserGuidance.title
                        )
                    }
                }
            )?.copy(
                aspectRatio = viewModel.aspectRatio,
                padding = PaddingValues(
                    start = maxOf(88.dp, config.viewFinder.minimumInsets.left.dp),
                    top = maxOf(Dimens.Finder.minVerticalInset, config.viewFinder.minimumInsets.top.dp),
                    end = maxOf(88.dp, config.viewFinder.minimumInsets.right.dp),
                    bottom = maxOf(Dimens.Finder.minVerticalInset, config.viewFinder.minimumInsets.bottom.dp)
                ),
            )
        }

        // Camera preview with the finder overlay and the AR view on top
        io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera(
            modifier = cameraModifier,
            viewModel = viewModel,
            cameraBackgroundColor = backgroundColor,
            finderConfiguration = finderOverlay,
            cameraArOverlayView = arComposeView,
            onViewCreated = { camera ->
                if (previewMode) {
                    // No-op in preview mode
                } else {
                    // Binding happens only outside preview mode, so a preview never attaches a
                    // real camera to the view model.
                    viewModel.bindCamera(camera)
                }
            }
        )

        // The top hint area sits below the top padding. The system-bar top inset is added only
        // when the top bar is hidden, and the other three insets are never applied.
        val systemBarModifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding())
                .safeContentArea(
            includeTop = config.topBar.mode == TopBarMode.HIDDEN,
            false,
            false,
            false
        )

        Box(modifier = systemBarModifier, contentAlignment = Alignment.TopStart) {
            val modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 40.dp)
                .align(Alignment.TopCenter)
            // Square corners let the hint span the width as a flat band. Its measured height
            // becomes cameraHintSize, which pushes the finder down.
            GalleroCameraHint(
                modifier = modifier.onGloballyPositioned { coords ->
                    // The finder keeps clear of the top hint
                    cameraHintSize.value = with(density) { coords.size.height.toDp() }
                },
                visible = config.topUserGuidance.visible,
                background = config.topUserGuidance.background,
                text = config.topUserGuidance.title,
                shape = RoundedCornerShape(0.dp)
            )
        }
    }
}
