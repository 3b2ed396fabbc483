/*
 * Wraps a native text pattern scanner whose handle is managed by SelfDisposable. The handle comes
 * from nativeCtor, and configureNative sends the current configuration to it. The configuration
 * setter, scan and cleanRecognitionQueue each reach the native side through runDisposing, which
 * hands its lambda the pointer as it.
 */
package io.gallero.textpattern

import android.graphics.Rect

import androidx.annotation.WorkerThread

import io.gallero.core.SelfDisposable
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerResult

internal class JniTextPatternScanner : SelfDisposable() {

    var configuration: TextPatternScannerConfiguration = TextPatternScannerConfiguration()
        set(value) {
            // The field keeps the clone, but the native call below receives the passed value
            // itself.
            field = value.clone()
            runDisposing {
                this.jniSetConfiguration(it, value)
            }
        }

    @WorkerThread
    fun scan(nv21: ByteArray, width: Int, height: Int,
             orientation: Int = 0,
             region: Rect? = null): TextPatternScannerResult? {

        return runDisposing {
            jniScan(it, nv21, width, height, orientation, region)
        }
    }

    fun cleanRecognitionQueue() {
        runDisposing {
            jniCleanRecognitionQueue(it)
        }
    }

    override fun ctor(): Long {
        return nativeCtor()
    }

    override fun configureNative(pointer: Long) {
        // Sends the stored configuration to the given pointer.
        jniSetConfiguration(pointer, configuration)
    }

    private external fun nativeCtor(): Long
    override external fun dtor(pointer: Long)

    private external fun jniScan(
        pointer: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        region: Rect?): TextPatternScannerResult

    private external fun jniSetConfiguration(
        pointer: Long,
        configuration: TextPatternScannerConfiguration)

    private external fun jniCleanRecognitionQueue(pointer: Long)

}
