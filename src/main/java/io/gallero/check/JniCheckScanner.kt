/*
 * Wraps a native check scanner managed through SelfDisposable: ctor creates it from a private
 * clone of the configuration taken at construction, dtor releases it, and each scan method gets
 * the handle from runDisposing and forwards it to the matching external call. Sources are NV21
 * frames, JPEG bytes, BGR bytes, Bitmaps and a finder area of an NV21 frame.
 */
package io.gallero.check

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.sdk.check.CheckScannerConfiguration
import io.gallero.sdk.check.CheckScanningResult

class JniCheckScanner(
        configuration : CheckScannerConfiguration = CheckScannerConfiguration()
) : SelfDisposable() {

    /**
     * Cloned once here; nothing in this class reassigns it, so the native scanner is built from
     * this snapshot.
     */
    private var configuration : CheckScannerConfiguration = configuration.clone()

    @Synchronized
    fun scan(nv21: ByteArray, width: Int, height: Int, rotation: Int): CheckScanningResult? = runDisposing {
        scan(it, nv21, width, height, rotation)
    }

    @Synchronized
    fun scanFromJpeg(jpgImage: ByteArray, rotation: Int): CheckScanningResult? = runDisposing {
        scanFromJpeg(it, jpgImage, rotation)
    }

    @Synchronized
    fun scanFromBgr(bgr: ByteArray, width: Int, height: Int, rotation: Int): CheckScanningResult? = runDisposing {
        scanFromBgr(it, bgr, width, height, rotation)
    }

    @Synchronized
    fun scanFromBitmap(image: Bitmap, rotation: Int) : CheckScanningResult? = runDisposing {
        scanFromBitmap(it, image, rotation)
    }

    @Synchronized
    fun scanInArea(nv21: ByteArray, width: Int, height: Int, rotation: Int, finderRect: Rect): CheckScanningResult? =
        runDisposing {
            // Unlike the barcode area scan, rotation comes before the area here; the finder Rect
            // is sent as left, top, width, height, so Rect(0, 100, 640, 300) gives 0, 100, 640,
            // 200.
            scanInArea(it, nv21, width, height, rotation, finderRect.left, finderRect.top, finderRect.width(), finderRect.height())
        }

    override fun ctor() = ctor(configuration)

    external fun ctor(configuration: CheckScannerConfiguration): Long

    override external fun dtor(scannerAddr: Long)

    private external fun scan(scannerAddr: Long, nv21: ByteArray, width: Int, height: Int, rotation: Int): CheckScanningResult?
    private external fun scanFromJpeg(scannerAddr: Long, jpgImage: ByteArray, rotation: Int): CheckScanningResult?
    private external fun scanFromBgr(scannerAddr: Long, bgr: ByteArray, width: Int, height: Int, rotation: Int): CheckScanningResult?
    private external fun scanFromBitmap(scannerAddr: Long, image: Bitmap, rotation: Int): CheckScanningResult?
    private external fun scanInArea(scannerAddr: Long, nv21: ByteArray, width: Int, height: Int, rotation: Int, finderLeft: Int, finderTop: Int, finderWidth: Int, finderHeight: Int): CheckScanningResult?
}
