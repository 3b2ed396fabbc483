/*
 * Lays out the MRZ scanning screen as a composable that receives the surrounding PaddingValues: a
 * camera preview with a view-finder overlay, an AR view fed by the bitmap state, and a guidance
 * hint layered above them. Two shared MutableState<Dp> values connect the parts: cameraHintSize is
 * added to the finder's top padding, and bottomHintSize sets the finder's hint height and is also
 * handed to the bottom hint. Both are read during composition, so writing either one recomposes
 * this content and moves the finder. The view model supplies the finder's aspect ratio and goes to
 * the camera and its view-created binding.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import dimens.Dimens
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.ArComposeView
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.rememberViewFinderOverlay
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

internal class MrzScannerBoxContent(
    private val modifier: Modifier,
    private val context: Context,
    private val config: MrzScannerScreenConfiguration,
    private val cameraHintSize: MutableState<Dp>,
    private val viewModel: BaseMrzViewModel,
    private val bottomHintSize: MutableState<Dp>,
    private val backgroundColor: Color,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
    private val previewMode: Boolean,
) : @Composable (PaddingValues) -> Unit {

    /**
     * Only the end and bottom padding shrink the camera, so the preview runs under the top inset;
     * the top padding is instead added to the finder's top offset and to the hint layer's top.
     */
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // Children stack in declaration order, so the hint layer declared after the camera is
        // drawn over it. For the finder, a 24dp top padding plus a 40dp hint gives a 64dp top
        // offset. If rememberViewFinderOverlay returns null, the ?.copy is skipped and the camera
        // gets no finder configuration, so the example frame and the view model's aspect ratio
        // apply only when the overlay is non-null.
        BoxWithConstraints(
            modifier = modifier,
            content = {
                val actionBarPadding = actionBarBottomPadding()
                val fillMaxSize = Modifier.fillMaxSize()
                val cameraModifier = fillMaxSize
                    .padding(
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                        bottom = paddingValues.calculateBottomPadding()
                    )
                val arComponent = ArComposeView(context)
                arComponent.setContent {
                    // Reads the bitmap State here, so the AR layer updates when that state
                    // changes.
                    BitmapAnimatedVisibility(state = bitmap)
                }
                val viewFinderWithState = config.viewFinder


                val finderOverlay = rememberViewFinderOverlay(
                    viewFinder = viewFinderWithState,
                    topPadding = paddingValues.calculateTopPadding() + cameraHintSize.value,
                    hintHeight = bottomHintSize.value,
                    bottomPadding = actionBarPadding + Dimens.Screen.extraFinderInset,
                    bottomContent = {
                        BottomUserGuidanceHint(
                        density = density,
                        bottomHintSize = bottomHintSize,
                        config = config
                    ) },
                )?.copy(
                    aspectRatio = viewModel.aspectRatio,
                    finderFrame = { MrzExampleOverlayContent(configuration = config) }
                )


                GalleroComposeCamera(
                    modifier = cameraModifier,
                    viewModel = viewModel,
                    cameraBackgroundColor = backgroundColor,
                    finderConfiguration = finderOverlay,
                    cameraArOverlayView = arComponent,
                    onViewCreated = CameraPreviewBinding(
                        previewMode = previewMode,
                        viewModel = viewModel
                    )
                )

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = paddingValues.calculateTopPadding())
                        .safeContentArea(
                            config.topBar.mode == TopBarMode.HIDDEN,
                            false,
                            false,
                            false
                        )
                ) {
                    // Capped at 40dp high and pinned to the bottom center of the padded layer.
                    val hintModifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 40.dp)
                        .align(Alignment.BottomCenter)

                    // Keyed on density, so the same tracker is kept across recompositions and
                    // rebuilt only when density changes; it serves as the hint's
                    // onGloballyPositioned callback and is given the cameraHintSize state that the
                    // finder's top padding reads.
                    val hintOffsetSize = remember(density) {
                        CameraHintSizeTracker(
                            density = density,
                            cameraHintSize = cameraHintSize
                        )
                    }
                    GalleroCameraHint(
                        modifier = hintModifier.onGloballyPositioned(hintOffsetSize),
                        visible = config.topUserGuidance.visible,
                        background = config.topUserGuidance.background,
                        text = config.topUserGuidance.title,
                        shape = RoundedCornerShape(0.dp)
                    )
                }

            }
        )
    }
}
