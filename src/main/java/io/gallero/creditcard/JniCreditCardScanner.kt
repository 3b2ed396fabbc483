/*
 * Wraps a native credit card scanner behind a Long handle and keeps a copy of its configuration on
 * the Kotlin side. Each scan method first sets the scanning mode it needs: live for NV21 camera
 * frames, and single-shot for BGR, Bitmap and JPEG input. A changed mode is pushed to the native
 * side before the frame is handed over. The scanning methods and clearResult are synchronized on
 * the instance, so a mode switch and the scan that follows it do not interleave with another
 * synchronized call.
 */
package io.gallero.creditcard

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
import io.gallero.sdk.creditcard.CreditCardScanningMode
import io.gallero.sdk.creditcard.CreditCardScanningResult

class JniCreditCardScanner(
    config: CreditCardScannerConfiguration = CreditCardScannerConfiguration.default()
) : SelfDisposable() {

    /**
     * The setter stores a clone and sends it to the native scanner at once through setConfig. The
     * getter hands out a clone of the stored value.
     */
    var configuration: CreditCardScannerConfiguration = config
        set(value) {
            field = value.clone()
            runDisposing { setConfig(it, configuration) }
        }
        get() = field.clone()

    /**
     * Reassigns only when the mode differs, so repeated scans in one mode do not call setConfig
     * each time.
     */
    fun setScanningMode(mode: CreditCardScanningMode) {
        if (configuration.scanningMode != mode)
            configuration = configuration.copy(scanningMode = mode)
    }

    fun setSingleShotMode() = setScanningMode(CreditCardScanningMode.SINGLE_SHOT)

    fun setLiveMode() = setScanningMode(CreditCardScanningMode.LIVE)

    @Synchronized
    fun clearResult() = runDisposing { clearResult(it) }

    /**
     * Builds the native scanner from the current configuration and returns its native handle as a
     * Long.
     */
    override fun ctor() = ctor(configuration)

    @Synchronized
    fun scan(nv21: ByteArray, width: Int, height: Int, stride: Int) =
        setLiveMode().run { runDisposing { scan(it, nv21, width, height, stride) } }

    @Synchronized
    fun scanFromBgr(bgr: ByteArray, width: Int, height: Int, stride: Int) =
        setSingleShotMode().run { runDisposing { scanFromBgr(it, bgr, width, height, stride) } }

    @Synchronized
    fun scanFromBitmap(image: Bitmap, rotation: Int) =
        setSingleShotMode().run { runDisposing { scanFromBitmap(it, image, rotation) } }

    @Synchronized
    fun scanFromJpeg(jpgImage: ByteArray, rotation: Int) =
        setSingleShotMode().run { runDisposing { scanFromJpeg(it, jpgImage, rotation) } }

    /**
     * The area reaches the native call as left, top, width and height; Rect(10, 20, 110, 220)
     * becomes 10, 20, 100, 200.
     */
    @Synchronized
    fun scanInArea(nv21: ByteArray, width: Int, height: Int, stride: Int, areaRect: Rect) =
        setLiveMode().run {
            runDisposing { scanInArea(it, nv21, width, height, stride, areaRect.left, areaRect.top, areaRect.width(), areaRect.height()) }
        }

    private external fun ctor(config: CreditCardScannerConfiguration): Long
    private external fun clearResult(handle: Long)
    private external fun setConfig(handle: Long, config: CreditCardScannerConfiguration)
    private external fun scanFromBitmap(handle: Long, image: Bitmap, rotation: Int): CreditCardScanningResult?
    private external fun scanFromJpeg(handle: Long, jpgImage: ByteArray, rotation: Int): CreditCardScanningResult?
    private external fun scanFromBgr(handle: Long, bgr: ByteArray, width: Int, height: Int, stride: Int): CreditCardScanningResult?
    private external fun scan(handle: Long,
                              frameNv21: ByteArray,
                              frameWidth: Int,
                              frameHeight: Int,
                              rotation: Int): CreditCardScanningResult?
    private external fun scanInArea(handle: Long,
                                    frameNv21: ByteArray,
                                    frameWidth: Int,
                                    frameHeight: Int,
                                    rotation: Int,
                                    left: Int, top: Int, width: Int, height: Int): CreditCardScanningResult?
    external override fun dtor(handle: Long)
}
