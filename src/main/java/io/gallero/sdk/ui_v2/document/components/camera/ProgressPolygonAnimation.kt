/*
 * Draws a progress stroke along a detected document polygon while auto-snapping runs. Init builds
 * two chained animators: finalize feeds progressValue up to 950, and its end starts progress,
 * which eases from 950 to 1000 over two seconds. Both write progressValue and progressFraction,
 * which drawForegroundLayer reads on each draw to size a dash along the polygon outline. The
 * controller's cancel and finish callbacks, or turning autoSnapProgressEnabled off, cancel both
 * animators through the composition's coroutine scope.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.Log
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import io.gallero.sdk.camera.autosnapping.AutoSnapper
import io.gallero.sdk.document.DocumentAutoSnappingController
import kotlinx.coroutines.launch

class ProgressPolygonAnimation(
    private val controller: DocumentAutoSnappingController,
    private val getPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    private val autoSnapProgressEnabled : State<Boolean>

) : AutoSnappingController, PolygonOverlayExtension {

    var polygonStyle = DefaultPolygonStyle
    // Share of the outline to stroke, as progressValue / 1000; for example, 975 gives 0.975.
    var progressFraction = 0f
    // Progress on a 0 to 1000 scale; drawing shows nothing while it is 0, and the reset paths set
    // it back to 0.
    var progressValue: Int = 0
    private var progressStep: Int = 0
    private var running = false
    // Reused across draws and reset each time, so each draw starts from an empty path.
    private val measurePath = Path()
    override fun isRunning(): Boolean {
        return running
    }

    override
    fun updatePolygonStyle() {
        // Always starts from DefaultPolygonStyle, so earlier results of the transform never build
        // up.
        polygonStyle = getPolygonStyle.invoke(DefaultPolygonStyle)
    }

    @Composable
    override fun Init() {
        val view = LocalView.current

        // Last stretch of the progress, from 950 to 1000
        val progress = ValueAnimator.ofInt(950, 1000).apply {
            interpolator = DecelerateInterpolator()
            duration = 2000
            addUpdateListener {
                // While the flag is off, ticks are ignored and the last progress values stay as
                // they were.
                if (autoSnapProgressEnabled.value) {
                    val value = it.animatedValue as Int
                    progressValue = value
                    progressFraction = value / 1000f
                    // Integer division gives 0 for 950 to 999 and 1 only at 1000; for example,
                    // (975 - 950) / 50 = 0.
                    progressStep = (value - 950) / 50
                }
            }
            addListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Resets only if the animation moved past its start value; when progressValue
                    // is still 950 or below, running and progressValue are left as they are.
                    if (progressValue > 950) {
                        running = false
                        progressValue = 0
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        // Remembered, so the same finalize animator survives recomposition.
        val finalize = remember {
            ValueAnimator.ofInt(950).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    if (autoSnapProgressEnabled.value) {
                        progressValue = it.animatedValue as Int
                        progressFraction = progressValue / 1000f
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Hands off to the last stretch, so the stroke keeps growing from 950
                        // toward 1000.
                        progress.start()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
        }
        val scope = rememberCoroutineScope()

        // Cancels both animations and resets the progress
        fun stopAnimations() {
            running = false
            finalize.cancel()
            progress.cancel()
            progressValue = 0
        }

        // Its constant key means the listener is set once, when Init enters composition.
        LaunchedEffect("setCallback") {
            controller.stateListener =
                object : AutoSnapper.AutoSnappingListener {
                    override fun onAutoSnappingCanceled() {
                        // Runs the stop in the composition's coroutine scope, not directly inside
                        // the controller callback.
                        scope.launch {
                            stopAnimations()
                        }
                    }

                    override fun onAutoSnappingFinished() {
                        scope.launch {
                            Log.d("AutoSnapping", "onAutoSnappingFinished")
                            stopAnimations()
                        }
                    }
                }
        }
        // Runs again each time the flag changes; turning it off cancels both animators and clears
        // running but keeps progressValue.
        LaunchedEffect(autoSnapProgressEnabled.value){
            if (!autoSnapProgressEnabled.value){
                finalize.cancel()
                progress.cancel()
                running = false
            }
        }
    }

    override
    fun DrawScope.drawForegroundLayer(path: Path, width: Int, height: Int) {
        if (polygonStyle.isVisible()) {
            measurePath.reset()
            val measure = PathMeasure()
            measure.setPath(path, false)
            // Uses the length of the raw path, before the corners are rounded, as the base for the
            // dash.
            val length = measure.length
            if (progressValue > 0) {
                // With progressValue at 0, measurePath stays empty, so no stroke is drawn.
                measurePath.addPath(path)
                measurePath.moveTo(0f, 0f)
            }
            drawPath(
                measurePath,
                color = polygonStyle.color,
                style = Stroke(
                    width = polygonStyle.strokeWidth,
                    pathEffect = PathEffect.chainPathEffect(
                        PathEffect.dashPathEffect(
                            intervals = floatArrayOf(progressFraction * length, length),
                            phase = polygonStyle.cornerRadius
                        ),
                        PathEffect.cornerPathEffect(polygonStyle.cornerRadius)
                    )
                )
            )
        }

    }
}
