package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Configuration for the camera permission request screen.
 * Controls the visual appearance of the screen shown when the user needs to grant camera access.
 *
 * <table><caption>JSON properties</caption>
 * <tbody>
 * <tr><th>statusBarMode</th><td>Defines the system status bar icon color to best match the screen background.</td></tr>
 * <tr><th>background</th><td>Defines the background color of the permission screen.</td></tr>
 * <tr><th>iconBackground</th><td>Defines the background color of the icon container.</td></tr>
 * <tr><th>icon</th><td>Defines the camera icon style.</td></tr>
 * <tr><th>enableCameraButton</th><td>Defines the button configuration for enabling camera access.</td></tr>
 * <tr><th>closeButton</th><td>Defines the button configuration for closing the permission screen.</td></tr>
 * <tr><th>enableCameraTitle</th><td>Defines the styles for the title text.</td></tr>
 * <tr><th>enableCameraExplanation</th><td>Defines the styles for the explanation text.</td></tr>
 * </tbody>
 * </table>
 */
@ApiModel
@Stable
data class CameraPermissionScreen(

    /**
     * Defines the system status bar icons color for best match of a
     * status bar background color to the overall screen background color.
     */
    public var statusBarMode: StatusBarMode = StatusBarMode.DARK,

    /**
     * Defines the overall background color style of the permission screen.
     */
    public var background: GalleroColor = GalleroColor("?sbColorSurface", false),

    /**
     * Defines the background color style of the icon container.
     */
    public var iconBackground: GalleroColor = GalleroColor("?sbColorOutline", false),

    /**
     * Defines the camera icon style.
     */
    public var icon: IconStyle = IconStyle(
        color = GalleroColor("?sbColorOnSurface", false),
    ),

    /**
     * Defines the button configuration for the "Enable camera" button.
     */
    public var enableCameraButton: ButtonConfiguration = ButtonConfiguration(
        text = "?cameraPermissionEnableCameraButton",
        background = BackgroundStyle(
            GalleroColor("?sbColorPrimary", false),
            GalleroColor("?sbColorPrimary", false),
            0.0,
        ),
        foreground = ForegroundStyle(
            false,
            GalleroColor("?sbColorOnPrimary", false),
        ),
    ),

    /**
     * Defines the button configuration for the "Close" button.
     */
    public var closeButton: ButtonConfiguration = ButtonConfiguration(
        text = "?cameraPermissionCloseButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0,
        ),
        foreground = ForegroundStyle(
            false,
            GalleroColor("?sbColorPrimary", false),
        ),
    ),

    /**
     * Styles of the title text.
     */
    public var enableCameraTitle: StyledText = StyledText(
        text = "?cameraPermissionEnableCameraTitle",
        color = GalleroColor("?sbColorOnSurface", false),
    ),

    /**
     * Styles of the explanation text.
     */
    public var enableCameraExplanation: StyledText = StyledText(
        text = "?cameraPermissionEnableCameraExplanation",
        color = GalleroColor("?sbColorOnSurfaceVariant", false),
    ),

) : Parcelable {

    // Reports no special parcel contents, so no CONTENTS_FILE_DESCRIPTOR flag is set.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Fields are written in declaration order, and createFromParcel reads them back by
        // position. Both lists must stay in the same order, or later fields are read from the
        // wrong bytes.
        out.writeString(statusBarMode.name)
        background.writeToParcel(out, flags)
        iconBackground.writeToParcel(out, flags)
        icon.writeToParcel(out, flags)
        enableCameraButton.writeToParcel(out, flags)
        closeButton.writeToParcel(out, flags)
        enableCameraTitle.writeToParcel(out, flags)
        enableCameraExplanation.writeToParcel(out, flags)
    }

    /**
     * Creates style parameters from a JSON hash map.
     * @param source JSON hash map as [Map] typically parsed from JSON string
     * or created manually.
     */
    public constructor(source: Map<String, Any?>) : this(
        statusBarMode = if (source.containsKey("statusBarMode")) {
            // Only an absent key falls back to the default. A key that is present but maps to null
            // or a non-string value fails the cast and throws.
            StatusBarMode.fromJson(source["statusBarMode"] as String)
        } else StatusBarMode.DARK,
        background = if (source.containsKey("background")) {
            // Colors arrive as plain strings such as "?sbColorSurface" and are wrapped with the
            // same false flag the defaults use.
            GalleroColor(source["background"] as String, false)
        } else GalleroColor("?sbColorSurface", false),
        iconBackground = if (source.containsKey("iconBackground")) {
            GalleroColor(source["iconBackground"] as String, false)
        } else GalleroColor("?sbColorOutline", false),
        icon = if (source.containsKey("icon")) {
            // A value that is not a Map makes this cast throw. Key and value types are not checked
            // here because generics are erased.
            IconStyle(source["icon"] as Map<String, Any?>)
        } else IconStyle(
            color = GalleroColor("?sbColorOnSurface", false),
        ),
        enableCameraButton = if (source.containsKey("enableCameraButton")) {
            // This fallback repeats the primary-constructor default. A change to one must be
            // mirrored in the other, or JSON-built and default-built screens differ.
            ButtonConfiguration(source["enableCameraButton"] as Map<String, Any?>)
        } else ButtonConfiguration(
            text = "?cameraPermissionEnableCameraButton",
            background = BackgroundStyle(
                GalleroColor("?sbColorPrimary", false),
                GalleroColor("?sbColorPrimary", false),
                0.0,
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorOnPrimary", false),
            ),
        ),
        closeButton = if (source.containsKey("closeButton")) {
            ButtonConfiguration(source["closeButton"] as Map<String, Any?>)
        } else ButtonConfiguration(
            text = "?cameraPermissionCloseButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0,
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorPrimary", false),
            ),
        ),
        enableCameraTitle = if (source.containsKey("enableCameraTitle")) {
            StyledText(source["enableCameraTitle"] as Map<String, Any?>)
        } else StyledText(
            text = "?cameraPermissionEnableCameraTitle",
            color = GalleroColor("?sbColorOnSurface", false),
        ),
        enableCameraExplanation = if (source.containsKey("enableCameraExplanation")) {
            StyledText(source["enableCameraExplanation"] as Map<String, Any?>)
        } else StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant", false),
        ),
    )

    /**
     * Creates style parameters from JSON object.
     * @param json JSON object
     */
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Returns an exact, deep copy of this configuration object.
     */
    public fun clone(): CameraPermissionScreen {
        // Nested styles are rebuilt through their own clone() or constructors, so edits to the
        // copy do not reach this object. The enum value is shared because enums are immutable.
        return CameraPermissionScreen(
            statusBarMode = statusBarMode,
            background = GalleroColor(background.value),
            iconBackground = GalleroColor(iconBackground.value),
            icon = icon.clone(),
            enableCameraButton = enableCameraButton.clone(),
            closeButton = closeButton.clone(),
            enableCameraTitle = enableCameraTitle.clone(),
            enableCameraExplanation = enableCameraExplanation.clone(),
        )
    }

    /**
     * Returns the JSON serialized object of this.
     * @param config `ToJsonConfiguration` options.
     * @see ToJsonConfiguration
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Every property is written, including unchanged defaults, so when the result is read back
        // through the map constructor no key is missing and no fallback is taken.
        val json = JSONObject()
        // The enum and colors are written as strings to match the String casts in the map
        // constructor. Nested styles pass config on.
        json.put("statusBarMode", statusBarMode.toJson())
        json.put("background", background.toJson())
        json.put("iconBackground", iconBackground.toJson())
        json.put("icon", icon.toJson(config))
        json.put("enableCameraButton", enableCameraButton.toJson(config))
        json.put("closeButton", closeButton.toJson(config))
        json.put("enableCameraTitle", enableCameraTitle.toJson(config))
        json.put("enableCameraExplanation", enableCameraExplanation.toJson(config))
        return json
    }

    companion object {

        private class CameraPermissionScreenCreator : Parcelable.Creator<CameraPermissionScreen> {
            override fun createFromParcel(parcel: Parcel): CameraPermissionScreen {
                // Arguments are positional and must follow the writeToParcel order. readString()!!
                // throws if no status bar name was written.
                return CameraPermissionScreen(
                    StatusBarMode.valueOf(parcel.readString()!!),
                    GalleroColor.CREATOR.createFromParcel(parcel),
                    GalleroColor.CREATOR.createFromParcel(parcel),
                    IconStyle.CREATOR.createFromParcel(parcel),
                    ButtonConfiguration.CREATOR.createFromParcel(parcel),
                    ButtonConfiguration.CREATOR.createFromParcel(parcel),
                    StyledText.CREATOR.createFromParcel(parcel),
                    StyledText.CREATOR.createFromParcel(parcel),
                )
            }

            /**
             * Returns an array of nulls for the framework to fill.
             */
            override fun newArray(size: Int): Array<CameraPermissionScreen?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The `Parcelable` creator object.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<CameraPermissionScreen> = CameraPermissionScreenCreator()

        /**
         * Creates default camera permission screen configuration.
         */
        @JvmStatic
        public fun default(): CameraPermissionScreen = CameraPermissionScreen()
    }
}
