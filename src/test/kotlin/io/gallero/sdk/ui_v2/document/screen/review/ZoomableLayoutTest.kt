package io.gallero.sdk.ui_v2.document.screen.review

import android.app.Application
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import coil.fetch.Fetcher
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.ui_v2.common.utils.ImageUriModel
import io.gallero.sdk.ui_v2.common.utils.LocalImageFetcherFactory
import io.gallero.sdk.ui_v2.document.components.ZoomablePageImage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Double taps on the zoomable layout, and on the zoomable page of the review and acknowledgement
 * screens, each shown in a bare activity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZoomableLayoutTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun doubleTapZoomsInAndPansToTheTarget() {
        val state = ZoomableState(maxScale = 18f)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ZoomableLayout(state = state, doubleTapScale = { 2f }, doubleTapTransition = { Offset(20f, 0f) }) {
                Box(Modifier.fillMaxSize())
            }
        }
        rule.onRoot().performTouchInput { doubleClick() }
        rule.waitForIdle()
        assertEquals(2f, state.scale, 0f)
        assertEquals(20f, state.translationX, 0.5f)
    }

    @Test
    fun doubleTapOnAPageZoomsItInPlace() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val page = DocumentApi(app).createDocument().addImagePage(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888))
        val state = ZoomableState(maxScale = 18f)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            CompositionLocalProvider(LocalImageFetcherFactory provides Fetcher.Factory<ImageUriModel> { _, _, _ -> null }) {
                ZoomablePageImage(page = page, zoomState = state, minScale = 1f, doubleTapScale = 2f)
            }
        }
        rule.onRoot().performTouchInput { doubleClick() }
        rule.waitForIdle()
        assertEquals(2f, state.scale, 0f)
        assertEquals(0f, state.translationX, 0f)
        assertEquals(0f, state.translationY, 0f)
    }
}
