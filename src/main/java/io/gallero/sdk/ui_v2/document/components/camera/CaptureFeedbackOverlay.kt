package io.gallero.sdk.ui_v2.document.components.camera

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.screen.camera.SnapPreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * How long the snap feedback (the funnel animation of the new page, or the check mark) shows, in
 * milliseconds.
 */
internal const val previewAnimationDuration = 600L

/**
 * The snap feedback of the camera screen: what it draws over the whole screen once a page was
 * taken.
 */
interface CaptureFeedbackOverlay {
    @Composable
    fun PreviewOverlay()
}

/**
 * The check-mark snap feedback (PageSnapCheckMarkAnimation): when a new page's preview arrives,
 * the screen is dimmed with the overlay color and a check mark is drawn for
 * [previewAnimationDuration]; then [onPreviewEnded] is called.
 */
class CheckMarkLayoutAnimation(
    private val coroutineScope: CoroutineScope,
    private val config: PageSnapCheckMarkAnimation,
    private val preview: StateFlow<SnapPreview?>,
    private val onPreviewEnded: () -> Unit,
) : PolygonOverlayExtension, CaptureFeedbackOverlay {

    private val visible = mutableStateOf(false)

    @Composable
    override fun Init() {
        LaunchedEffect(Unit) {
            preview.onEach { snapPreview ->
                if (snapPreview != null) {
                    visible.value = true
                    coroutineScope.launch {
                        delay(previewAnimationDuration)
                        visible.value = false
                        onPreviewEnded()
                    }
                }
            }.launchIn(this)
        }
    }

    @Composable
    override fun PreviewOverlay() {
        if (visible.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(config.overlayColor.colorOrPalette()),
                contentAlignment = Alignment.Center,
            ) {
                AnimatedCheckMark(
                    modifier = Modifier.size(64.dp),
                    color = config.checkMarkColor.colorOrPalette(),
                    backgroundColor = config.checkMarkBackgroundColor.colorOrPalette(),
                    borderColor = config.checkMarkBackgroundColor.colorOrPalette(),
                )
            }
        }
    }
}

/**
 * Where the funnel animation (DocumentPreviewAnimation) draws, in window coordinates: the area of
 * [source] (the screen part that the overlay covers), the area of [container] (the camera view,
 * in which the detected polygon is given), and the offset of the container within the source.
 */
internal fun calculatePreviewRects(source: View, container: View): Triple<Rect, Rect, Offset> {
    val sourceLocation = IntArray(2).also { source.getLocationInWindow(it) }
    val containerLocation = IntArray(2).also { container.getLocationInWindow(it) }
    val sourceRect = Rect(
        sourceLocation[0].toFloat(),
        sourceLocation[1].toFloat(),
        (sourceLocation[0] + source.width).toFloat(),
        (sourceLocation[1] + source.height).toFloat(),
    )
    val containerRect = Rect(
        containerLocation[0].toFloat(),
        containerLocation[1].toFloat(),
        (containerLocation[0] + container.width).toFloat(),
        (containerLocation[1] + container.height).toFloat(),
    )
    val offset = Offset(containerRect.left - sourceRect.left, containerRect.top - sourceRect.top)
    return Triple(sourceRect, containerRect, offset)
}
