/*
 * Holds the configuration of six buttons, five of type BarButtonConfiguration and one submit
 * button of type ButtonConfiguration, and converts it to and from several forms. A JSONObject is
 * first turned into a string-keyed map, and the map constructor reads one key per button, falling
 * back to built-in defaults for any missing key. toJson writes the same six keys back, so its
 * output can be read again by the JSON constructor. writeToParcel and CREATOR form a matched pair
 * that must write and read the six buttons in the same order. clone, equals and hashCode all cover
 * exactly the same six properties.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

/**
 * Reflects the button bar configuration at the bottom of the Review screen.
 */
@Stable
@ApiModel
data class ReviewBottomBarConfiguration internal constructor(
    /**
     * "Add Page" button configuration.
     */
    var addButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?reviewScreenAddButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionReviewAddButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    /**
     * "Retake" button configuration.
     */
    var retakeButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?reviewScreenRetakeButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionReviewRetakeButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    /**
     * "Crop" button configuration.
     */
    var cropButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?reviewScreenCropButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionReviewCropButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    /**
     * "Rotate" button configuration.
     */
    var rotateButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?reviewScreenRotateButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionReviewRotateButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    /**
     * "Delete" button configuration.
     */
    var deleteButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?reviewScreenDeleteButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionReviewDeleteButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    /**
     * Submit button configuration.
     */
    var submitButton: ButtonConfiguration = ButtonConfiguration(
        text = "?reviewScreenSubmitButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionReviewSubmitButton",
        background = BackgroundStyle(
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorSurface", false),
            0.0
        ),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnSurface", false))
    )
) : Parcelable {
    // Each button is rebuilt from the map only when its key is present. Otherwise the fallback
    // repeats the primary constructor's default for that property, so any change to a default must
    // be made in both places, or a map missing that key would stop matching a no-argument
    // instance. A key that is present must hold a Map, because a null or any other value makes the
    // cast throw. For example, a map that contains only "cropButton" produces a custom crop button
    // and five default buttons.
    @Suppress("unused")
    internal constructor(source: Map<String, Any?>) : this(
        addButton = if (source.containsKey("addButton")) BarButtonConfiguration(source["addButton"] as Map<String, Any?>) else BarButtonConfiguration(
            title = StyledText(
                text = "?reviewScreenAddButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionReviewAddButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        retakeButton = if (source.containsKey("retakeButton")) BarButtonConfiguration(source["retakeButton"] as Map<String, Any?>) else BarButtonConfiguration(
            title = StyledText(
                text = "?reviewScreenRetakeButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionReviewRetakeButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        cropButton = if (source.containsKey("cropButton")) BarButtonConfiguration(source["cropButton"] as Map<String, Any?>) else BarButtonConfiguration(
            title = StyledText(
                text = "?reviewScreenCropButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionReviewCropButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        rotateButton = if (source.containsKey("rotateButton")) BarButtonConfiguration(source["rotateButton"] as Map<String, Any?>) else BarButtonConfiguration(
            title = StyledText(
                text = "?reviewScreenRotateButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionReviewRotateButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        deleteButton = if (source.containsKey("deleteButton")) BarButtonConfiguration(source["deleteButton"] as Map<String, Any?>) else BarButtonConfiguration(
            title = StyledText(
                text = "?reviewScreenDeleteButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionReviewDeleteButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        submitButton = if (source.containsKey("submitButton")) ButtonConfiguration(source["submitButton"] as Map<String, Any?>) else ButtonConfiguration(
            text = "?reviewScreenSubmitButtonTitle",
            accessibilityDescription = "?accessibilityDescriptionReviewSubmitButton",
            background = BackgroundStyle(
                GalleroColor("?sbColorSurface", false),
                GalleroColor("?sbColorSurface", false),
                0.0
            ),
            foreground = ForegroundStyle(color = GalleroColor("?sbColorOnSurface", false))
        )
    )

    // Delegates to the map constructor after conversion, so the JSON object follows the same
    // rules: missing keys get defaults, and present keys must convert to maps.
    @Suppress("unused")
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Builds a new JSONObject that always holds all six keys, each set to the nested button's own
    // JSON. The same config is passed unchanged to every nested toJson call.
    @Suppress("MemberVisibilityCanBePrivate")
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        // These key names must stay identical to the ones the map constructor checks, or a round
        // trip through JSON would quietly replace that button with its default.
        put("addButton", addButton.toJson(config))
        put("retakeButton", retakeButton.toJson(config))
        put("cropButton", cropButton.toJson(config))
        put("rotateButton", rotateButton.toJson(config))
        put("deleteButton", deleteButton.toJson(config))
        put("submitButton", submitButton.toJson(config))
    }

    // Returns a separate instance built from each button's clone(). Reassigning one of the var
    // properties on the copy therefore leaves this object's property unchanged.
    fun clone(): ReviewBottomBarConfiguration {
        return ReviewBottomBarConfiguration(
            addButton = addButton.clone(),
            retakeButton = retakeButton.clone(),
            cropButton = cropButton.clone(),
            rotateButton = rotateButton.clone(),
            deleteButton = deleteButton.clone(),
            submitButton = submitButton.clone()
        )
    }

    // Returning 0 declares that the parcel content has no special objects such as file
    // descriptors.
    override fun describeContents() = 0
    // Writes the six buttons as nested Parcelables, passing flags through to each. The write order
    // here defines the read order in CREATOR.createFromParcel.
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // Reordering, adding or removing any of these six calls requires the same change in
        // createFromParcel, because the parcel is read strictly in sequence.
        writeParcelable(addButton, flags)
        writeParcelable(retakeButton, flags)
        writeParcelable(cropButton, flags)
        writeParcelable(rotateButton, flags)
        writeParcelable(deleteButton, flags)
        writeParcelable(submitButton, flags)
    }

    @Suppress("unused", "SpellCheckingInspection")
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReviewBottomBarConfiguration> {
            // Reads the six buttons back in the order writeToParcel wrote them. This class's class
            // loader is used to resolve the nested Parcelable types. The target type of each read
            // is inferred from the constructor parameter it feeds. The !! on each read throws if
            // the parcel yields null, so a parcel that was not written by writeToParcel fails
            // here.
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                ReviewBottomBarConfiguration(
                    addButton = readParcelable(
                        ReviewBottomBarConfiguration::class.java.classLoader
                    )!!,
                    retakeButton = readParcelable(ReviewBottomBarConfiguration::class.java.classLoader)!!,
                    cropButton = readParcelable(ReviewBottomBarConfiguration::class.java.classLoader)!!,
                    rotateButton = readParcelable(ReviewBottomBarConfiguration::class.java.classLoader)!!,
                    deleteButton = readParcelable(ReviewBottomBarConfiguration::class.java.classLoader)!!,
                    submitButton = readParcelable(ReviewBottomBarConfiguration::class.java.classLoader)!!
                )
            }

            // Supplies a null-filled array of the requested size, used when an array of this type
            // is read from a parcel.
            override fun newArray(size: Int) = arrayOfNulls<ReviewBottomBarConfiguration>(size)
        }

        @JvmStatic
        fun default() = ReviewBottomBarConfiguration()
    }

    // Compares the six buttons in declaration order and returns false at the first mismatch. A
    // reference-equality check comes first as a shortcut, and any object that is not a
    // ReviewBottomBarConfiguration is unequal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReviewBottomBarConfiguration) return false
        if (addButton != other.addButton) return false
        if (retakeButton != other.retakeButton) return false
        if (cropButton != other.cropButton) return false
        if (rotateButton != other.rotateButton) return false
        if (deleteButton != other.deleteButton) return false
        // The last property is returned directly instead of being tested, so reaching this line
        // means the first five already matched.
        return submitButton == other.submitButton
    }


    // Hashes the same six properties that equals compares, so equal objects give equal hash codes.
    // Because every property is a var, reassigning one after the object has been placed in a
    // hash-based collection changes its hash code.
    override fun hashCode(): Int {
        // Starts from the first button's hash, and each following line multiplies by 31 and adds
        // the next hash, with Int overflow wrapping silently. For example, if every nested hash is
        // 1, the running value goes 1, 32, 993, 30784, 954305, and ends at 29583456.
        var result = addButton.hashCode()
        // Multiplying by 31 makes the result depend on property order, so swapping two different
        // buttons between properties usually changes the hash.
        result = 31 * result + retakeButton.hashCode()
        result = 31 * result + cropButton.hashCode()
        result = 31 * result + rotateButton.hashCode()
        result = 31 * result + deleteButton.hashCode()
        result = 31 * result + submitButton.hashCode()
        return result
    }
}
