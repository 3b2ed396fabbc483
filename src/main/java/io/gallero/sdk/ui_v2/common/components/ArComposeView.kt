/*
 * A Compose host view that also implements PolygonOverlay and renders the composable last passed
 * to setContent. That composable is held in observable state, so replacing it recomposes the view.
 * The view creates its composition on attach only after content has been set.
 */
package io.gallero.sdk.ui_v2.common.components

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView

import io.gallero.sdk.ui.PolygonOverlay

class ArComposeView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attributeSet, defStyle), PolygonOverlay {

    private var contentSet = false
    private val contentState = mutableStateOf<(@Composable () -> Unit)?>(null)

    @Composable
    override fun Content() {
        contentState.value?.invoke()
    }

    override val shouldCreateCompositionOnAttachedToWindow: Boolean
        get() = contentSet

    fun setContent(content: @Composable () -> Unit) {
        contentSet = true
        contentState.value = content
        // If the view is already attached, the attach-time hook has already run, so the
        // composition has to be created here.
        if (isAttachedToWindow) {
            createComposition()
        }
    }

    override fun getAccessibilityClassName(): CharSequence = ArComposeView::class.java.name
}
