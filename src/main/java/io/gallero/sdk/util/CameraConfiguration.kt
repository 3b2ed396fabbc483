/*
 * Holds the capability lists read from a legacy `android.hardware.Camera` parameter set and
 * formats them, together with device build fields, into a text report. `loadCameraParameters`
 * fills the lists and sets `isConfigured`. Until it is called, `toString(Context)` returns only
 * the device section. The class is injected as a singleton, so values loaded by one caller are
 * seen by every other holder of the instance.
 */
package io.gallero.sdk.util

import android.content.Context
import android.hardware.Camera
import android.os.Build
import io.gallero.sdk.R
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CameraConfiguration @Inject constructor() {

    /**
     * Becomes true only once `loadCameraParameters` has run; it gates the camera section of the
     * report.
     */
    var isConfigured = false
        private set

    var supportedFlashModes: List<String>? = null
        private set
    var supportedFocusModes: List<String>? = null
        private set
    var supportedPictureFormats: List<Int>? = null
        private set
    var supportedPreviewFormats: List<Int>? = null
        private set
    var supportedPictureSizes: List<Camera.Size>? = null
        private set
    var supportedPreviewSizes: List<Camera.Size>? = null
        private set

    /**
     * Formats each size as "WxH" and puts the separator only between entries. For example, 640x480
     * and 1280x720 with ", " give "640x480, 1280x720"; a null or empty list gives "".
     */
    private fun joinSizes(separator: String, sizes: List<Camera.Size>?): String {
        var str = ""
        sizes?.forEach {
            if (str.isNotEmpty()) str += separator
            str += "${it.width}x${it.height}"
        }
        return str
    }

    /**
     * Copies each supported list as returned by the platform, so a list the parameters report as
     * null stays null here.
     */
    fun loadCameraParameters(parameters: Camera.Parameters) {
        supportedFlashModes = parameters.supportedFlashModes
        supportedFocusModes = parameters.supportedFocusModes
        supportedPreviewFormats = parameters.supportedPreviewFormats
        supportedPictureFormats = parameters.supportedPictureFormats
        supportedPreviewSizes = parameters.supportedPreviewSizes
        supportedPictureSizes = parameters.supportedPictureSizes
        // Set after all six assignments, so the flag is never true while any list is still
        // unassigned.
        isConfigured = true
    }

    /**
     * Takes a Context to read string resources, so it is a separate overload and not
     * `Any.toString()`; the Build values fill the `device_configuration` placeholders in argument
     * order.
     */
    fun toString(context: Context): String {
        var str = context.getString(
                R.string.device_configuration,
                Build.PRODUCT,
                Build.DEVICE,
                Build.BOARD,
                Build.HARDWARE,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.MODEL,
                Build.HARDWARE,
                Build.SERIAL,
                Build.FINGERPRINT
        )
        if (isConfigured) {
            // Null lists become empty strings rather than "null", and both size lists go through
            // `joinSizes` with the same ", " separator as the other lists.
            str += context.getString(
                    R.string.camera_configuration,
                    supportedFlashModes?.joinToString(", ") ?: "",
                    supportedFocusModes?.joinToString(", ") ?: "",
                    supportedPreviewFormats?.joinToString(", ") ?: "",
                    supportedPictureFormats?.joinToString(", ") ?: "",
                    joinSizes(", ", supportedPreviewSizes),
                    joinSizes(", ", supportedPictureSizes)
            )
        }
        return str
    }

}
