/*
 * Holds the camera settings for a document scanner as one mutable value with three ways to move
 * it: JSON, Android Parcel, and copying. JSON goes out through toJson and comes back through the
 * JSONObject constructor, which converts to a map and hands off to the map constructor. Any key
 * missing from the map falls back to the same default as the primary constructor. Parcel writing
 * and the Creator read the fields in one fixed order, so both sides must change together.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import kotlin.jvm.JvmField
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Being a data class, equals, hashCode and copy cover all thirteen constructor properties, and
 * every one is a var that callers can change after construction.
 */
@Stable
@ApiModel
data class DocumentScannerCameraConfiguration(
    var cameraModule: CameraModule = CameraModule.BACK,

    var defaultZoomFactor: Double = 1.0,
    var autoCropOnManualSnap: Boolean = true,
    var flashEnabled: Boolean = false,
    var minFocusDistanceLock: Boolean = false,
    var touchToFocusEnabled: Boolean = false,
    var pinchToZoomEnabled: Boolean = true,

    var cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,

    var captureQualityPrioritization: CapturePhotoQualityPrioritization = CapturePhotoQualityPrioritization.BALANCED,

    var autoSnappingSensitivity: Double = 0.66,
    var autoSnappingDelay: Int = 200,
    var autoSnappingEnabled: Boolean = true,
    var captureWithHardwareButtonsEnabled: Boolean = true
) : Parcelable {

    /**
     * Every property is an enum or a primitive, so the copy shares no changeable state and edits
     * to the clone leave this instance as it was.
     */
    fun cloneConfiguration(): DocumentScannerCameraConfiguration {
        return copy()
    }

    @Suppress("kotlin:S3776")
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("cameraModule", cameraModule.toJson())
        json.put("defaultZoomFactor", defaultZoomFactor)
        json.put("autoCropOnManualSnap", autoCropOnManualSnap)
        json.put("flashEnabled", flashEnabled)
        json.put("minFocusDistanceLock", minFocusDistanceLock)
        json.put("touchToFocusEnabled", touchToFocusEnabled)
        json.put("pinchToZoomEnabled", pinchToZoomEnabled)
        json.put("cameraPreviewMode", cameraPreviewMode.toJson())
        json.put("captureQualityPrioritization", captureQualityPrioritization.toJson())
        json.put("autoSnappingSensitivity", autoSnappingSensitivity)
        json.put("autoSnappingDelay", autoSnappingDelay)
        json.put("autoSnappingEnabled", autoSnappingEnabled)
        json.put("captureWithHardwareButtonsEnabled", captureWithHardwareButtonsEnabled)
        return json
    }

    /**
     * Delegates all key handling and defaults to the map constructor below.
     */
    @Suppress("kotlin:S3776", "kotlin:S1192")
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Only a key's presence is checked, so a key that is present but holds null or the wrong type
     * makes its cast throw rather than fall back to the default. Numeric fields are cast to
     * Number, so either an integer or a decimal is accepted. For example, 2 for defaultZoomFactor
     * becomes 2.0, and 200.7 for autoSnappingDelay becomes 200 because toInt truncates.
     */
    @Suppress("kotlin:S3776", "kotlin:S1192")
    constructor(source: Map<String, Any?>) : this(
        cameraModule = if (source.containsKey("cameraModule")) CameraModule.fromJson(source["cameraModule"] as String) else CameraModule.BACK,
        defaultZoomFactor = if (source.containsKey("defaultZoomFactor")) (source["defaultZoomFactor"] as Number).toDouble() else 1.0,
        autoCropOnManualSnap = if (source.containsKey("autoCropOnManualSnap")) source["autoCropOnManualSnap"] as Boolean else true,
        flashEnabled = if (source.containsKey("flashEnabled")) source["flashEnabled"] as Boolean else false,
        minFocusDistanceLock = if (source.containsKey("minFocusDistanceLock")) source["minFocusDistanceLock"] as Boolean else false,
        touchToFocusEnabled = if (source.containsKey("touchToFocusEnabled")) source["touchToFocusEnabled"] as Boolean else false,
        pinchToZoomEnabled = if (source.containsKey("pinchToZoomEnabled")) source["pinchToZoomEnabled"] as Boolean else true,
        cameraPreviewMode = if (source.containsKey("cameraPreviewMode")) CameraPreviewMode.fromJson(source["cameraPreviewMode"] as String) else CameraPreviewMode.FILL_IN,
        captureQualityPrioritization = if (source.containsKey("captureQualityPrioritization")) CapturePhotoQualityPrioritization.fromJson(source["captureQualityPrioritization"] as String) else CapturePhotoQualityPrioritization.BALANCED,
        autoSnappingSensitivity = if (source.containsKey("autoSnappingSensitivity")) (source["autoSnappingSensitivity"] as Number).toDouble() else 0.66,
        autoSnappingDelay = if (source.containsKey("autoSnappingDelay")) (source["autoSnappingDelay"] as Number).toInt() else 200,
        autoSnappingEnabled = if (source.containsKey("autoSnappingEnabled")) source["autoSnappingEnabled"] as Boolean else true,
        captureWithHardwareButtonsEnabled = if (source.containsKey("captureWithHardwareButtonsEnabled")) source["captureWithHardwareButtonsEnabled"] as Boolean else true
    )

    /**
     * Zero tells Android this parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as 1 or 0 and enums as their name, in exactly the order createFromParcel
     * reads them back. Adding, removing or reordering a line here without the same change there
     * shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cameraModule.name)
        dest.writeDouble(defaultZoomFactor)
        dest.writeInt(if (autoCropOnManualSnap) 1 else 0)
        dest.writeInt(if (flashEnabled) 1 else 0)
        dest.writeInt(if (minFocusDistanceLock) 1 else 0)
        dest.writeInt(if (touchToFocusEnabled) 1 else 0)
        dest.writeInt(if (pinchToZoomEnabled) 1 else 0)
        dest.writeString(cameraPreviewMode.name)
        dest.writeString(captureQualityPrioritization.name)
        dest.writeDouble(autoSnappingSensitivity)
        dest.writeInt(autoSnappingDelay)
        dest.writeInt(if (autoSnappingEnabled) 1 else 0)
        dest.writeInt(if (captureWithHardwareButtonsEnabled) 1 else 0)
    }

    class Creator : Parcelable.Creator<DocumentScannerCameraConfiguration> {
        /**
         * Any nonzero int reads back as true. The !! and valueOf calls throw if a string is null
         * or names no enum constant, for example when the parcel was written with a different
         * field order.
         */
        override fun createFromParcel(input: Parcel): DocumentScannerCameraConfiguration {
            return DocumentScannerCameraConfiguration(
                cameraModule = CameraModule.valueOf(input.readString()!!),
                defaultZoomFactor = input.readDouble(),
                autoCropOnManualSnap = input.readInt() != 0,
                flashEnabled = input.readInt() != 0,
                minFocusDistanceLock = input.readInt() != 0,
                touchToFocusEnabled = input.readInt() != 0,
                pinchToZoomEnabled = input.readInt() != 0,
                cameraPreviewMode = CameraPreviewMode.valueOf(input.readString()!!),
                captureQualityPrioritization = CapturePhotoQualityPrioritization.valueOf(input.readString()!!),
                autoSnappingSensitivity = input.readDouble(),
                autoSnappingDelay = input.readInt(),
                autoSnappingEnabled = input.readInt() != 0,
                captureWithHardwareButtonsEnabled = input.readInt() != 0
            )
        }

        /**
         * Android calls this to allocate arrays when unparcelling lists, so slots start as null.
         */
        override fun newArray(size: Int): Array<DocumentScannerCameraConfiguration?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentScannerCameraConfiguration> = Creator()

        @JvmStatic
        fun default(): DocumentScannerCameraConfiguration {
            return DocumentScannerCameraConfiguration()
        }
    }
}
