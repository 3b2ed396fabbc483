package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 *
 * The class provides possibility to configure the messages of the user guidance notifications.
 *
 */
@Stable
@ApiModel
public data class UserGuidanceStates public constructor(
    /**
     *
     * This message is shown when no document is found in the camera image.
     *
     * By default, the message is set to `"?cameraUserGuidanceNoDocumentFound"`.
     *
     */
    public var noDocumentFound: String = "?cameraUserGuidanceNoDocumentFound",
    /**
     *
     * This message is shown when a document is found, but its aspect ratio does not match the desired one.
     *
     * By default, the message is set to `"?cameraUserGuidanceBadAspectRatio"`.
     *
     */
    public var badAspectRatio: String = "?cameraUserGuidanceBadAspectRatio",
    /**
     *
     * This message is shown when the device is heavily tilted, causing angle skewing of the document.
     *
     * By default, the message is set to `"?cameraUserGuidanceBadAngles"`.
     *
     */
    public var badAngles: String = "?cameraUserGuidanceBadAngles",
    /**
     *
     * This message is shown when the document in the camera image is scanned in a different orientation than the expected one.
     *
     * By default, the message is set to `"?cameraUserGuidanceOrientationMismatch"`.
     *
     */
    public var orientationMismatch: String = "?cameraUserGuidanceOrientationMismatch",
    /**
     *
     * This message is shown when a text hint appears in the camera image, but the offsets from the document edges do not match the expected values.
     *
     * The default message is `"?cameraUserGuidanceTextHintOffCenter"`.
     *
     */
    public var textHintOffCenter: String = "?cameraUserGuidanceTextHintOffCenter",
    /**
     *
     * This message is shown when the document is too small in the camera image.
     *
     * By default, the message is set to `"?cameraUserGuidanceTooSmall"`.
     *
     */
    public var tooSmall: String = "?cameraUserGuidanceTooSmall",
    /**
     *
     * This message is shown when the camera image is too noisy.
     *
     * By default, the message is set to `"?cameraUserGuidanceTooNoisy"`.
     *
     */
    public var tooNoisy: String = "?cameraUserGuidanceTooNoisy",
    /**
     *
     * This message is shown when the camera image is too dark.
     *
     * By default, the message is set to `"?cameraUserGuidanceTooDark"`.
     *
     */
    public var tooDark: String = "?cameraUserGuidanceTooDark",
    /**
     *
     * This message is shown when the energy save mode is active.
     *
     * By default, the message is set to `"?cameraUserGuidanceEnergySaveMode"`.
     *
     */
    public var energySaveMode: String = "?cameraUserGuidanceEnergySaveMode",
    /**
     *
     * This message is shown when the document is ready to be captured.
     *
     * By default, the message is set to `"?cameraUserGuidanceReadyToCapture"`.
     *
     */
    public var readyToCapture: String = "?cameraUserGuidanceReadyToCapture",
    /**
     *
     * This message is shown while the document is being captured.
     *
     * By default, the message is set to `"?cameraUserGuidanceReadyToCapture"`.
     *
     */
    public var capturing: String = "?cameraUserGuidanceReadyToCapture",
    /**
     *
     * This message is shown when the document is ready to be captured manually.
     *
     * By default, the message is set to `"?cameraUserGuidanceReadyToCaptureManual"`.
     *
     */
    public var captureManual: String = "?cameraUserGuidanceReadyToCaptureManual",
) : Parcelable {

    /**
     * Starts from the defaults and overrides only the keys that are present, so an empty map gives
     * default(). Unknown keys are ignored. A present key whose value is not a String throws
     * ClassCastException.
     */
    public constructor(source: Map<String, Any?>) : this() {
        if (source.containsKey("noDocumentFound")) this.noDocumentFound = source["noDocumentFound"] as String
        if (source.containsKey("badAspectRatio")) this.badAspectRatio = source["badAspectRatio"] as String
        if (source.containsKey("badAngles")) this.badAngles = source["badAngles"] as String
        if (source.containsKey("orientationMismatch")) this.orientationMismatch = source["orientationMismatch"] as String
        if (source.containsKey("textHintOffCenter")) this.textHintOffCenter = source["textHintOffCenter"] as String
        if (source.containsKey("tooSmall")) this.tooSmall = source["tooSmall"] as String
        if (source.containsKey("tooNoisy")) this.tooNoisy = source["tooNoisy"] as String
        if (source.containsKey("tooDark")) this.tooDark = source["tooDark"] as String
        if (source.containsKey("energySaveMode")) this.energySaveMode = source["energySaveMode"] as String
        if (source.containsKey("readyToCapture")) this.readyToCapture = source["readyToCapture"] as String
        if (source.containsKey("capturing")) this.capturing = source["capturing"] as String
        if (source.containsKey("captureManual")) this.captureManual = source["captureManual"] as String
    }

    /**
     * Goes through the map constructor, so missing JSON keys keep their defaults and non-string
     * values throw.
     */
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Arguments are positional and must follow the constructor's parameter order. Strings are
     * immutable, so later changes to either instance's properties do not affect the other.
     */
    public fun clone(): UserGuidanceStates =
        UserGuidanceStates(
            this.noDocumentFound,
            this.badAspectRatio,
            this.badAngles,
            this.orientationMismatch,
            this.textHintOffCenter,
            this.tooSmall,
            this.tooNoisy,
            this.tooDark,
            this.energySaveMode,
            this.readyToCapture,
            this.capturing,
            this.captureManual
        )

    /**
     * Always writes all twelve keys, using the same names the map constructor reads. Passing the
     * result back into the JSONObject constructor rebuilds an equal instance.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("noDocumentFound", this.noDocumentFound)
        json.put("badAspectRatio", this.badAspectRatio)
        json.put("badAngles", this.badAngles)
        json.put("orientationMismatch", this.orientationMismatch)
        json.put("textHintOffCenter", this.textHintOffCenter)
        json.put("tooSmall", this.tooSmall)
        json.put("tooNoisy", this.tooNoisy)
        json.put("tooDark", this.tooDark)
        json.put("energySaveMode", this.energySaveMode)
        json.put("readyToCapture", this.readyToCapture)
        json.put("capturing", this.capturing)
        json.put("captureManual", this.captureManual)
        return json
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are involved.
     */
    override fun describeContents(): Int = 0

    /**
     * Fields are written in constructor order, and createFromParcel reads them back positionally
     * in that same order. Adding or reordering a field means changing both places, or values land
     * in the wrong properties.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.noDocumentFound)
        out.writeString(this.badAspectRatio)
        out.writeString(this.badAngles)
        out.writeString(this.orientationMismatch)
        out.writeString(this.textHintOffCenter)
        out.writeString(this.tooSmall)
        out.writeString(this.tooNoisy)
        out.writeString(this.tooDark)
        out.writeString(this.energySaveMode)
        out.writeString(this.readyToCapture)
        out.writeString(this.capturing)
        out.writeString(this.captureManual)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<UserGuidanceStates> = object : Parcelable.Creator<UserGuidanceStates> {
            // The non-null assertions hold for parcels written by writeToParcel, which always
            // writes twelve non-null strings. A shorter or foreign parcel yields null here and
            // throws NullPointerException.
            override fun createFromParcel(source: Parcel): UserGuidanceStates = UserGuidanceStates(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )
            override fun newArray(size: Int): Array<UserGuidanceStates?> = arrayOfNulls(size)
        }

        /**
         * Equivalent to the no-argument constructor: every message keeps its built-in default key.
         */
        @DefaultFactory
        @JvmStatic
        public fun default(): UserGuidanceStates = UserGuidanceStates()
    }
}
