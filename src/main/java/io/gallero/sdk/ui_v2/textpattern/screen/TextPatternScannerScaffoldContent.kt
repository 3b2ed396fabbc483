/*
 * Supplies a scaffold body as a composable that receives the scaffold's inner padding. It takes
 * all screen inputs at construction and keeps them. On each invocation it lays out a
 * BoxWithConstraints and passes the padding together with those inputs to
 * BoxWithConstraintsContent. The value that returns is then invoked with the box's scope to draw
 * the content.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

@Suppress("kotlin:S107")
internal class TextPatternScannerScaffoldContent(
    private val modifier: Modifier,
    private val context: Context,
    private val config: TextPatternScannerScreenConfiguration,
    private val cameraHintSize: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val viewModel: BaseTextPatternViewModel,
    private val backgroundColor: Color,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
    private val previewMode: Boolean,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        BoxWithConstraints(
            modifier = modifier,
            content = { BoxWithConstraintsContent(
                paddingValues,
                context,
                config,
                cameraHintSize,
                bottomHintSize,
                viewModel,
                backgroundColor,
                bitmap,
                density,
                previewMode
            )(this) }
        )
    }
}
