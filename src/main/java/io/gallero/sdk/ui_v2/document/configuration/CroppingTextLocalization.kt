package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 * Customize cropping screen texts,
 * @param cameraProgressOverlayTitle the default value is "Please wait..."
 * @param croppingTopBarCancelButtonTitle Top Bar - Cancel Button for cropping screen.
 * The default value is "Cancel"
 * @param croppingTopBarConfirmButtonTitle Top Bar - Confirm Button for cropping screen.
 * The default value is "Done"
 * @param croppingDetectButtonTitle Detect Button (auto detection) for cropping screen.
 * The default value is "Detect"
 * @param croppingRotateButtonTitle Rotate Button for cropping screen.
 * The default value is "Rotate"
 * @param croppingResetButtonTitle Reset Button for cropping screen.
 * The default value is "Reset"
 * @param croppingScreenTitle Title for cropping screen.
 * The default value is "Crop"
 * @param accessibilityDescriptionCroppingTopBarConfirmButton Accessibility Content Description -
 * for Top Bar - Confirm Button for cropping screen.
 * The default value is "Tap to apply changes"
 * @param accessibilityDescriptionCroppingTopBarCancelButton Accessibility Content Description -
 * for Top Bar - Cancel Button for cropping screen.
 * The default value is "Tap to close screen without applying changes"
 * @param accessibilityDescriptionCroppingDetectButton Accessibility Content Description -
 * for Detect Button (auto detection) for cropping screen.
 * The default value is "Tap to detect document on the image".
 * @param accessibilityDescriptionCroppingRotateButton Accessibility Content Description -
 * for Rotate Button for cropping screen.
 * The default value is "Tap to rotate document".
 * @param accessibilityDescriptionCroppingResetButton Accessibility Content Description -
 * for Reset Button for cropping screen.
 * The default value is "Tap to reset document contour to whole image".
 */
@ApiModel
@Stable
data class CroppingTextLocalization(
  var cameraProgressOverlayTitle: String = "Please wait...",
  var croppingTopBarCancelButtonTitle: String = "Cancel",
  var croppingTopBarConfirmButtonTitle: String = "Done",
  var croppingDetectButtonTitle: String = "Detect",
  var croppingRotateButtonTitle: String = "Rotate",
  var croppingResetButtonTitle: String = "Reset",
  var croppingScreenTitle: String = "Crop",

  var accessibilityDescriptionCroppingTopBarConfirmButton: String = "Tap to apply changes",
  var accessibilityDescriptionCroppingTopBarCancelButton: String = "Tap to close screen without applying changes",
  var accessibilityDescriptionCroppingDetectButton: String = "Tap to detect document on the image",
  var accessibilityDescriptionCroppingRotateButton: String = "Tap to rotate document",
  var accessibilityDescriptionCroppingResetButton: String = "Tap to reset document contour to whole image"
) : Parcelable {

  /**
   * The JSON is flattened to a map first, so missing keys get defaults and wrongly typed values
   * throw, exactly as in the map constructor.
   */
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Each key falls back to the same literal default as the primary constructor when it is absent.
   * The two sets of defaults must be kept identical by hand.
   */
  constructor(source: Map<String, Any?>) : this(
    cameraProgressOverlayTitle = if (source.containsKey("cameraProgressOverlayTitle")) {
      // A key that is present always overrides the default. If its value is null or not a String,
      // the cast throws instead of falling back.
      source["cameraProgressOverlayTitle"] as String
    } else {
      "Please wait..."
    },
    croppingTopBarCancelButtonTitle = if (source.containsKey("croppingTopBarCancelButtonTitle")) {
      source["croppingTopBarCancelButtonTitle"] as String
    } else {
      "Cancel"
    },
    croppingTopBarConfirmButtonTitle = if (source.containsKey("croppingTopBarConfirmButtonTitle")) {
      source["croppingTopBarConfirmButtonTitle"] as String
    } else {
      "Done"
    },
    croppingDetectButtonTitle = if (source.containsKey("croppingDetectButtonTitle")) {
      source["croppingDetectButtonTitle"] as String
    } else {
      "Detect"
    },
    croppingRotateButtonTitle = if (source.containsKey("croppingRotateButtonTitle")) {
      source["croppingRotateButtonTitle"] as String
    } else {
      "Rotate"
    },
    croppingResetButtonTitle = if (source.containsKey("croppingResetButtonTitle")) {
      source["croppingResetButtonTitle"] as String
    } else {
      "Reset"
    },
    croppingScreenTitle = if (source.containsKey("croppingScreenTitle")) {
      source["croppingScreenTitle"] as String
    } else {
      "Crop"
    },

    accessibilityDescriptionCroppingTopBarConfirmButton = if (source.containsKey("accessibilityDescriptionCroppingTopBarConfirmButton")) {
      source["accessibilityDescriptionCroppingTopBarConfirmButton"] as String
    } else {
      "Tap to apply changes"
    },

    accessibilityDescriptionCroppingTopBarCancelButton = if (source.containsKey("accessibilityDescriptionCroppingTopBarCancelButton")) {
      source["accessibilityDescriptionCroppingTopBarCancelButton"] as String
    } else {
      "Tap to close screen without applying changes"
    },

    accessibilityDescriptionCroppingDetectButton = if (source.containsKey("accessibilityDescriptionCroppingDetectButton")) {
      source["accessibilityDescriptionCroppingDetectButton"] as String
    } else {
      "Tap to detect document on the image"
    },

    accessibilityDescriptionCroppingRotateButton = if (source.containsKey("accessibilityDescriptionCroppingRotateButton")) {
      source["accessibilityDescriptionCroppingRotateButton"] as String
    } else {
      "Tap to rotate document"
    },

    accessibilityDescriptionCroppingResetButton = if (source.containsKey("accessibilityDescriptionCroppingResetButton")) {
      source["accessibilityDescriptionCroppingResetButton"] as String
    } else {
      "Tap to reset document contour to whole image"
    }
  )

  /**
   * Arguments are positional in declaration order. The returned instance is a new object, so
   * reassigning its vars leaves this one unchanged.
   */
  fun clone(): CroppingTextLocalization {
    return CroppingTextLocalization(
      cameraProgressOverlayTitle,
      croppingTopBarCancelButtonTitle, croppingTopBarConfirmButtonTitle,
      croppingDetectButtonTitle, croppingRotateButtonTitle, croppingResetButtonTitle,
      croppingScreenTitle,
      accessibilityDescriptionCroppingTopBarConfirmButton,
      accessibilityDescriptionCroppingTopBarCancelButton,
      accessibilityDescriptionCroppingDetectButton,
      accessibilityDescriptionCroppingRotateButton,
      accessibilityDescriptionCroppingResetButton
    )
  }

  /**
   * @return JSON representation of this object.
   */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
    // All twelve keys are always written, under the same names the map constructor reads. Output
    // of toJson therefore rebuilds an equal object through the JSON constructor.
    val json = JSONObject()
    json.put("cameraProgressOverlayTitle", cameraProgressOverlayTitle)
    json.put("croppingTopBarCancelButtonTitle", croppingTopBarCancelButtonTitle)
    json.put("croppingTopBarConfirmButtonTitle", croppingTopBarConfirmButtonTitle)
    json.put("croppingDetectButtonTitle", croppingDetectButtonTitle)
    json.put("croppingRotateButtonTitle", croppingRotateButtonTitle)
    json.put("croppingResetButtonTitle", croppingResetButtonTitle)
    json.put("croppingScreenTitle", croppingScreenTitle)

    json.put("accessibilityDescriptionCroppingTopBarConfirmButton", accessibilityDescriptionCroppingTopBarConfirmButton)
    json.put("accessibilityDescriptionCroppingTopBarCancelButton", accessibilityDescriptionCroppingTopBarCancelButton)
    json.put("accessibilityDescriptionCroppingDetectButton", accessibilityDescriptionCroppingDetectButton)
    json.put("accessibilityDescriptionCroppingRotateButton", accessibilityDescriptionCroppingRotateButton)
    json.put("accessibilityDescriptionCroppingResetButton", accessibilityDescriptionCroppingResetButton)

    return json
  }

  /**
   * Zero, because no field holds a file descriptor.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Fields are written in declaration order. createFromParcel reads them back positionally, so any
   * change to this sequence must be made there as well, or values will land in the wrong fields.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(cameraProgressOverlayTitle)
    out.writeString(croppingTopBarCancelButtonTitle)
    out.writeString(croppingTopBarConfirmButtonTitle)
    out.writeString(croppingDetectButtonTitle)
    out.writeString(croppingRotateButtonTitle)
    out.writeString(croppingResetButtonTitle)
    out.writeString(croppingScreenTitle)

    out.writeString(accessibilityDescriptionCroppingTopBarConfirmButton)
    out.writeString(accessibilityDescriptionCroppingTopBarCancelButton)
    out.writeString(accessibilityDescriptionCroppingDetectButton)
    out.writeString(accessibilityDescriptionCroppingRotateButton)
    out.writeString(accessibilityDescriptionCroppingResetButton)
  }

  companion object {

    /**
     * The static method creates a `CroppingTextLocalization` object
     *
     * filled with the default values.
     *
     * @return CroppingTextLocalization instance, filled with default values.
     */
    @JvmStatic
    @DefaultFactory
    fun default(): CroppingTextLocalization {
      // Matches the primary constructor's defaults, which equal those the map constructor uses for
      // absent keys.
      return CroppingTextLocalization()
    }

    @JvmField
    val CREATOR: Parcelable.Creator<CroppingTextLocalization> = Creator()
  }

  class Creator : Parcelable.Creator<CroppingTextLocalization> {

    override fun createFromParcel(parcel: Parcel): CroppingTextLocalization {
      // Arguments are positional and must follow the order used by writeToParcel. The `!!` cannot
      // fail for parcels written by this class, because every property is a non-null String.
      return CroppingTextLocalization(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
      )
    }

    /**
     * Slots start as null and are filled by the caller.
     */
    override fun newArray(size: Int): Array<CroppingTextLocalization?> = arrayOfNulls(size)
  }
}
