package io.gallero.sdk.ui_v2.barcode

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The scanner as reporting.views.QuestionBarcodeActivity uses it: single scanning, started from
 * newIntent, result read with extractResult. The SDK is initialised but its licence core refuses
 * every key, so the scanner's frame handler reports the licence error on the first camera frame
 * and the screen ends with result 501.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeScannerActivityTest {

    @Test
    fun endsWithTheLicenceRefusedResult() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val licenseState = GalleroSDKInitializer().initialize(app)
        assertFalse(licenseState.isValid)
        assertTrue(GalleroSDKInitializer.isInitialized())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val configuration = BarcodeScannerScreenConfiguration()
        configuration.useCase = BarcodeUseCase.singleScanningMode()
        @Suppress("DEPRECATION")
        val intent = BarcodeScannerActivity.newIntent(app, configuration)
        val activity = Robolectric.buildActivity(BarcodeScannerActivity::class.java, intent).setup().get()

        // The (stand-in) camera delivers frames on its own thread in real time; the view model and
        // the screen react on the main looper.
        val deadline = System.currentTimeMillis() + 30_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        assertTrue("the scanner did not finish", activity.isFinishing)
        val shadow = shadowOf(activity)
        assertEquals(501, shadow.resultCode)
        val result = BarcodeScannerActivity.extractResult(shadow.resultCode, shadow.resultIntent)
        assertTrue(result.isLicenseInvalid)
        assertFalse(result.sdkIsNotInitialized)
        assertNull(result.result)
    }
}
