/*
 * Lays out the credit card scanner body: a camera preview with a view finder overlay, and a top
 * guidance hint stacked over it. The hint's measured height is written into cameraHintSize, which
 * feeds the finder's top padding when the block composes again, so the finder sits below the hint.
 * bottomHintSize supplies the finder's hint height and is also handed to the bottom hint content.
 * The camera is bound to the view model only outside preview mode. The sample card frame is drawn
 * only while the view model's scanEnabled flow is true.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import dimens.Dimens
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.ArComposeView
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.components.rememberViewFinderOverlay
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

/**
 * Holds the shared state and settings for the scanner body, which is composed by calling invoke
 * with the scaffold's padding. cameraHintSize and bottomHintSize are mutable state shared across
 * the composition.
 */
internal class CreditCardScannerBoxContent(
    private val modifier: Modifier,
    private val context: Context,
    private val config: CreditCardScannerScreenConfiguration,
    private val cameraHintSize: MutableState<Dp>,
    private val viewModel: BaseCreditCardViewModel,
    private val bottomHintSize: MutableState<Dp>,
    private val backgroundColor: Color,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
    private val state: State<BaseCreditCardViewModel.UiState>,
    private val previewMode: Boolean
) {

    @Composable
    operator fun invoke(
        paddingValues: PaddingValues
    ) {
        BoxWithConstraints(modifier = modifier) {
            // Bottom space reserved for the action bar, derived from the safe area padding;
            // together with extraFinderInset it becomes the finder's bottom padding.
            val actionBarBottomPadding = calculateActionBarBottomPadding(getSaveAreaPadding())

            // Only the end and bottom scaffold padding are applied to the camera. The top is
            // handled through the finder's topPadding instead, so the preview itself extends under
            // the top area.
            val cameraModifier = Modifier
                .fillMaxSize()
                .padding(
                    end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                    bottom = paddingValues.calculateBottomPadding(),
                )

            // Hosts the bitmap-driven preview visibility content as the camera's overlay view.
            val view = ArComposeView(context)
            view.setContent { CreditCardPreviewVisibility(bitmap = bitmap)() }
            // If rememberViewFinderOverlay returns null, the copy is skipped and the camera
            // receives no finder. Top padding is the scaffold top plus the hint height, for
            // example 24dp + 40dp = 64dp. The copy swaps in the view model's aspect ratio. It also
            // adds a progress background, rebuilt as an IntRect from the finder's edges, and the
            // example frame.
            val finder = rememberViewFinderOverlay(
                viewFinder = config.viewFinder,
                topPadding = paddingValues.calculateTopPadding() + cameraHintSize.value,
                hintHeight = bottomHintSize.value,
                bottomPadding = actionBarBottomPadding + Dimens.Screen.extraFinderInset,
                bottomContent = { CreditCardBottomHintContent(density, bottomHintSize, state, config)() },
            )?.copy(
                aspectRatio = viewModel.aspectRatio,
                finderBackground = { finderCoordinates ->
                    CreditCardProgressContent(config, viewModel)(
                        IntRect(finderCoordinates.left, finderCoordinates.top, finderCoordinates.right, finderCoordinates.bottom)
                    )
                },
                finderFrame = {
                    if (viewModel.scanEnabled.collectAsState().value) {
                        // The example card layout is shown only while scanEnabled collects as
                        // true.
                        CreditCardExampleLayout()
                    }
                }
            )

            GalleroComposeCamera(
                finderConfiguration = finder,
                cameraArOverlayView = view,
                viewModel = viewModel,
                modifier = cameraModifier,
                cameraBackgroundColor = backgroundColor,
                onViewCreated = { camera ->
                    if (!previewMode) {
                        // In preview mode the camera view is still created, but it is not bound to
                        // the view model.
                        viewModel.bindCamera(camera)
                    }
                },
            )

            // This local value shadows the constructor's modifier. It offsets the hint by the
            // scaffold's top padding and adds the top safe-area inset only when the top bar mode
            // is HIDDEN.
            val modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = paddingValues.calculateTopPadding()
                )
                .safeContentArea(
                    includeTop = config.topBar.mode == TopBarMode.HIDDEN,
                    includeBottom = false,
                    includeStart = false,
                    includeEnd = false
                )

            Box(modifier, contentAlignment = Alignment.TopStart) {
                // The hint is at least 40dp tall. Its position callback is remembered per density,
                // so a new lambda is created only when density changes.
                GalleroCameraHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 40.dp)
                        .align(Alignment.TopCenter)
                        .onGloballyPositioned(
                            // The hint height is added to the top padding of the view finder
                            remember(density) {
                                { layoutCoordinates: LayoutCoordinates ->
                                    cameraHintSize.value = density.run {
                                        // Converts the measured pixel height to Dp. For example,
                                        // 120 px at density 3 gives 40dp, which then raises the
                                        // finder's top padding.
                                        layoutCoordinates.size.height.toDp()
                                    }
                                }
                            }
                        ),
                    visible = config.topUserGuidance.visible,
                    background = config.topUserGuidance.background,
                    text = config.topUserGuidance.title,
                    shape = RoundedCornerShape(0.dp)
                )
            }
        }
    }
}
