/*
 * Shows a page image as a full-screen zoom overlay that slides in from the on-screen position of
 * the page's thumbnail and slides back before closing. ReviewZoomedPageView drives a boolean
 * appearedState through one transition that fades the background and moves the image, and a
 * LaunchedEffect sets that state to true on first composition. ZoomCancelButtonLayout puts a close
 * button under the status bar. Its click sets the state back to false, returns the shared
 * ZoomableState to minScale and zero translation, then calls the close lambda from
 * ReviewZoomedPageView, which waits for the transition to finish before calling the caller's
 * onClose.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.graphics.PointF
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateOffset
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.components.StatusBarSpacer
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.document.components.ZoomablePageImage
import io.gallero.sdk.ui_v2.document.configuration.ZoomOverlay
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Composable
fun ReviewZoomedPageView(
    modifier: Modifier = Modifier,
    config: ZoomOverlay,
    page: Page,
    maxScale: Float = 4f,
    minScale: Float = 1f,
    appearScale: Float = 1f,
    doubleTapScale: Float = 2f,
    appearedState: MutableState<Boolean> = remember{ mutableStateOf(false) },
    scope: CoroutineScope = rememberCoroutineScope(),
    onClose: () -> Unit
) {
    // Both the background alpha and the image offset come from this one transition, so changing
    // appearedState animates both together over 350 ms.
    val previewTransition = updateTransition(appearedState.value, label = "previewTransition")

    val backgroundAlpha by previewTransition.animateFloat(
        transitionSpec = { tween(350, easing = LinearEasing) },
        label = "backgroundAlpha"
    ) { targetState ->
        if (targetState) {
            // When shown, the background fades up to the overlay color's own alpha. When hidden,
            // it fades to fully transparent.
            config.overlayColor.colorOrPalette().alpha
        } else {
            0F
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .background(
                color = config.overlayColor.colorOrPalette().copy(
                    alpha = backgroundAlpha
                )
            )
            .semantics { isTraversalGroup = true }
    ) {
        // These are the box's pixel bounds, used to measure the element's center against the box's
        // center.
        val cW = constraints.maxWidth.toFloat()
        val cH = constraints.maxHeight.toFloat()

        // values needed to calculate target offset of image view
        val center: Pair<Offset, Size?> = LocalGalleroZoomElementScope.current.pages.entries.find {
            // Finds the recorded top-left corner (first) and size (second) for this page's uuid.
            // Example: an element at (100, 200) sized 200x300 in a 1080x1920 box has its center at
            // (200, 350), giving an offset of (-340, -610). With no entry, the offset is zero and
            // the size is null.
            it.key == page.uuid
        }?.let { (_, p) ->
            val elementCenter = PointF(
                p.first.x + p.second.width / 2,
                p.first.y + p.second.height / 2
            )
            Pair(
                Offset(
                    x = elementCenter.x - cW / 2,
                    y = elementCenter.y - cH / 2
                ), p.second
            )
        } ?: Pair(Offset(0f, 0f), null)

        // The image and the close button share this one state, so both close paths animate the
        // same scale and translation.
        val zoomableState = rememberZoomableState(
            minScale = minScale,
            maxScale = maxScale
        )

        val targetOffset by previewTransition.animateOffset(
            transitionSpec = { tween(350, easing = LinearEasing) },
            label = "targetOffset"
        ) {
            // Shown maps to zero, which centers the image in the box. Hidden maps to the
            // thumbnail's offset, so the image slides between the two.
            when {
                it -> Offset.Zero
                else -> center.first
            }
        }

        // Smooths the transition's offset again with the default spring before it is applied.
        val animatedOffset by animateOffsetAsState(
            Offset(targetOffset.x, targetOffset.y),
            label = ""
        )

        // Runs once when this enters composition. Setting the state starts the fade-in and
        // slide-in, while the scale animates to appearScale.
        LaunchedEffect(key1 = Unit) {
            appearedState.value = true
            zoomableState.animateScaleTo(appearScale)
        }

        // Translation is applied in the graphics layer, so it moves the drawn image without
        // changing layout. maxSize receives the thumbnail size, or null when no entry was found.
        ZoomablePageImage(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    translationX = animatedOffset.x
                    translationY = animatedOffset.y
                },
            page = page,
            zoomState = zoomableState,
            minScale = minScale,
            doubleTapScale = doubleTapScale,
            maxSize = center.second
        )

        ZoomCancelButtonLayout(
            config = config,
            scope = scope,
            appearedState = appearedState,
            zoomState = zoomableState,
            minScale = minScale
        ) {
            scope.launch {
                appearedState.value = false
                // Scale and translation reset run concurrently, and both must finish before the
                // transition is checked.
                val scaleOut = async {
                    zoomableState.animateScaleTo(minScale)
                }
                val translateOut = async {
                    zoomableState.animateTranslationTo(Offset.Zero)
                }
                awaitAll(scaleOut, translateOut)
                // Polls every 10 ms so onClose is not called while the fade or slide-out is still
                // running.
                while (previewTransition.isRunning) {
                    delay(10L) // wait until animation is finished, then close
                }
                onClose()
            }
        }
    }
}

@Composable
fun ZoomCancelButtonLayout(
    config: ZoomOverlay,
    scope: CoroutineScope,
    appearedState: MutableState<Boolean>,
    zoomState: ZoomableState,
    minScale: Float,
    onClose: () -> Unit,
) {
    // Holds the running close coroutine. While it is non-null, further clicks are ignored.
    val job = remember{ mutableStateOf<Job?>(null) }
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Pushes the button row below the status bar.
        StatusBarSpacer()

        // The row is at least 56 dp high, and the button sits at its end with 12 dp of padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    min = 56.dp
                )
                .padding(end = 12.dp)
            ,
            contentAlignment = Alignment.CenterEnd
        ) {
            GalleroButton(
                config = config.closeButton,
                iconVector = Icons.Default.Close,
                onClick = {
                    // ignore clicks while the close animation is running
                    if (job.value != null) return@GalleroButton
                    job.value = scope.launch {
                        // Cleared first so the fade and slide-out start alongside the zoom reset.
                        appearedState.value = false
                        val translate = async {
                            zoomState.animateTranslationTo(Offset.Zero)
                        }
                        val scale = async {
                            zoomState.animateScaleTo(minScale)
                        }
                        listOf(translate, scale)
                            .awaitAll()
                        // Called only after both animations complete, and the job is cleared
                        // afterwards so a later click can start a new close.
                        onClose()
                        job.value = null
                    }
                }
            )
        }
    }
}
