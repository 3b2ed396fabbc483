/*
 * Holds the camera settings as a mutable, parcelable data class and converts them to and from
 * JSON. The map constructor reads each key when it is present and otherwise falls back to the
 * primary constructor's default values. The JSONObject constructor first turns the object into a
 * map and then follows the same rules. toJson writes every field back under the same keys,
 * converting enums through their own toJson, so its output can be read back by the JSONObject
 * constructor.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All fields are var, so an instance can be changed after it is built; use clone when a separate
 * copy is needed.
 */
@Stable
@Parcelize
data class CameraConfiguration(
    var cameraModule: CameraModule = CameraModule.BACK,
    var zoomSteps: List<Double> = listOf(1.0, 2.0, 5.0),
    var defaultZoomFactor: Double = 1.0,
    var flashEnabled: Boolean = false,
    var minFocusDistanceLock: Boolean = false,
    var touchToFocusEnabled: Boolean = false,
    var pinchToZoomEnabled: Boolean = true,
    var orientationLockMode: OrientationLockMode = OrientationLockMode.NONE,
    var cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
) : Parcelable {
    companion object {
        @JvmStatic
        fun default(): CameraConfiguration = CameraConfiguration()
    }

    /**
     * A key that is present must hold the expected type: a null or wrong-typed value makes the
     * cast throw instead of falling back to the default. zoomSteps accepts any Number, so [1, 2.5]
     * becomes [1.0, 2.5].
     */
    constructor(source: Map<String, Any?>) : this(
        cameraModule = if (source.containsKey("cameraModule")) {
            // fromJson uses valueOf, so a name that matches no constant, such as "back" in lower
            // case, throws IllegalArgumentException.
            CameraModule.fromJson(source["cameraModule"] as String)
        } else {
            CameraModule.BACK
        },
        zoomSteps = if (source.containsKey("zoomSteps")) {
            (source["zoomSteps"] as List<*>).map { (it as Number).toDouble() }.toMutableList()
        } else {
            listOf(1.0, 2.0, 5.0)
        },
        defaultZoomFactor = if (source.containsKey("defaultZoomFactor")) {
            (source["defaultZoomFactor"] as Number).toDouble()
        } else {
            1.0
        },
        flashEnabled = if (source.containsKey("flashEnabled")) {
            source["flashEnabled"] as Boolean
        } else {
            false
        },
        minFocusDistanceLock = if (source.containsKey("minFocusDistanceLock")) {
            source["minFocusDistanceLock"] as Boolean
        } else {
            false
        },
        touchToFocusEnabled = if (source.containsKey("touchToFocusEnabled")) {
            source["touchToFocusEnabled"] as Boolean
        } else {
            false
        },
        pinchToZoomEnabled = if (source.containsKey("pinchToZoomEnabled")) {
            source["pinchToZoomEnabled"] as Boolean
        } else {
            true
        },
        orientationLockMode = if (source.containsKey("orientationLockMode")) {
            OrientationLockMode.fromJson(source["orientationLockMode"] as String)
        } else {
            OrientationLockMode.NONE
        },
        cameraPreviewMode = if (source.containsKey("cameraPreviewMode")) {
            CameraPreviewMode.fromJson(source["cameraPreviewMode"] as String)
        } else {
            CameraPreviewMode.FILL_IN
        },
    )

    /**
     * zoomSteps gets a new list, while enum values and primitives are copied as they are.
     */
    fun clone() = CameraConfiguration(
        cameraModule = cameraModule,
        zoomSteps = zoomSteps.map { it },
        defaultZoomFactor = defaultZoomFactor,
        flashEnabled = flashEnabled,
        minFocusDistanceLock = minFocusDistanceLock,
        touchToFocusEnabled = touchToFocusEnabled,
        pinchToZoomEnabled = pinchToZoomEnabled,
        orientationLockMode = orientationLockMode,
        cameraPreviewMode = cameraPreviewMode,
    )

    /**
     * Any JSONException from the conversion reaches the caller.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("cameraModule", cameraModule.toJson())
        json.put("zoomSteps", JSONArray().also {
            for (value in zoomSteps) {
                // Steps are written in list order, and JSONArray rejects NaN or infinite values.
                it.put(value)
            }
        })
        // JSONObject.put also rejects a NaN or infinite zoom factor with a JSONException.
        json.put("defaultZoomFactor", defaultZoomFactor)
        json.put("flashEnabled", flashEnabled)
        json.put("minFocusDistanceLock", minFocusDistanceLock)
        json.put("touchToFocusEnabled", touchToFocusEnabled)
        json.put("pinchToZoomEnabled", pinchToZoomEnabled)
        json.put("orientationLockMode", orientationLockMode.toJson())
        json.put("cameraPreviewMode", cameraPreviewMode.toJson())
        return json
    }
}
