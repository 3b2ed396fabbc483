/*
 * Composable content lambda that draws the help-outline icon, tinted with the colour configured
 * for the top bar intro button. The changed bits and the composer's skipping flag decide whether
 * to emit the icon or to skip the group. Trace start and end calls surround the drawing only while
 * a trace is being recorded.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration

internal class IntroIconLambda(
    private val config: CameraScreenConfiguration,
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skip when nothing changed and the composer allows skipping
        if (changed and 0xB != 0x2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1197649684,
                    changed,
                    -1,
                    "io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraScreenView.<anonymous>.<anonymous>.<anonymous> (DocumentCameraScreenView.kt:132)",
                )
            }
            Icon(
                painter = painterResource(id = R.drawable.ic_help_outline_24),
                contentDescription = "",
                tint = config.topBarIntroButton.color.colorOrPalette(),
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the content emitted earlier instead of running the body again.
            composer.skipToGroupEnd()
        }
    }
}
