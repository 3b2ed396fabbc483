/*
 * Configures the seven controls of the document scanner camera's bottom bar, each with a preset
 * that applies when no value is given. Instances come from the primary constructor, from a map
 * whose absent keys fall back to those same presets, or from a JSONObject that is first turned
 * into such a map. toJson writes the same seven keys the map constructor reads. For Parcelable
 * transport, writeToParcel and Creator.createFromParcel must handle the fields in one fixed order,
 * and the shutter button is written in a different form from the other six.
 */
package io.gallero.sdk.ui_v2.document.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.toMap

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 * ## CameraBottomBar
 *
 * Holds the customizable properties of the bottom bar controls of the document scanner camera screen.
 *
 * It can also be created from a JSON object using `CameraBottomBar(JSONObject)`.
 *
 * @param importButton Sets the properties for the import button.
 * @param autoSnappingModeButton Sets the properties for the automatic snapping mode button.
 * @param manualSnappingModeButton Sets the properties for the manual snapping mode button.
 * @param shutterButton Sets the properties for the shutter button.
 * @param torchOnButton Sets the properties for the turn on torch button.
 * @param torchOffButton Sets the properties for the turn off torch button.
 * @param previewButton Sets the properties for the preview button.
 */
@ApiModel
data class CameraBottomBar(
    var importButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            "?cameraImportButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraImportButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var autoSnappingModeButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            "?cameraAutoSnapButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraAutoSnapButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var manualSnappingModeButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            "?cameraManualSnapButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraManualSnapButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var shutterButton: ShutterButton = ShutterButton(accessibilityDescription = "?accessibilityDescriptionCameraShutterButton"),
    var torchOnButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            "?cameraTorchOnButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraTorchOnButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var torchOffButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            "?cameraTorchOffButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraTorchOffButton",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var previewButton: PreviewButton = PagePreviewMode()
) : Parcelable {

    // Java-facing statics: the CREATOR field that Android's Parcelable machinery looks up, and a
    // factory for the preset configuration.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraBottomBar> = Creator()

        @JvmStatic
        @DefaultFactory
        fun default(): CameraBottomBar = CameraBottomBar()
    }

    // Keys missing from the source map fall back to the default values.
    constructor(source: Map<String, Any?>) : this(
        importButton = if (source.containsKey("importButton")) BarButtonConfiguration(source["importButton"] as Map<String, Any?>)
        else BarButtonConfiguration(
            title = StyledText(
                false,
                "?cameraImportButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionCameraImportButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        autoSnappingModeButton = if (source.containsKey("autoSnappingModeButton")) BarButtonConfiguration(source["autoSnappingModeButton"] as Map<String, Any?>)
        else BarButtonConfiguration(
            title = StyledText(
                false,
                "?cameraAutoSnapButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionCameraAutoSnapButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        manualSnappingModeButton = if (source.containsKey("manualSnappingModeButton")) BarButtonConfiguration(source["manualSnappingModeButton"] as Map<String, Any?>)
        else BarButtonConfiguration(
            title = StyledText(
                false,
                "?cameraManualSnapButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionCameraManualSnapButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        shutterButton = if (source.containsKey("shutterButton")) ShutterButton(source["shutterButton"] as Map<String, Any?>)
        else ShutterButton(accessibilityDescription = "?accessibilityDescriptionCameraShutterButton"),
        torchOnButton = if (source.containsKey("torchOnButton")) BarButtonConfiguration(source["torchOnButton"] as Map<String, Any?>)
        else BarButtonConfiguration(
            title = StyledText(
                false,
                "?cameraTorchOnButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionCameraTorchOnButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        torchOffButton = if (source.containsKey("torchOffButton")) BarButtonConfiguration(source["torchOffButton"] as Map<String, Any?>)
        else BarButtonConfiguration(
            title = StyledText(
                false,
                "?cameraTorchOffButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionCameraTorchOffButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        previewButton = if (source.containsKey("previewButton")) PreviewButton.invoke(source["previewButton"] as Map<String, Any?>)
        else PagePreviewMode(),
    )

    // Converts the JSON object with toMap and hands the result to the map constructor, so absent
    // keys get presets. There a key counts as given as soon as it is present, even with a null
    // value, so only absent keys fall back; whatever toMap produces for a present key must be a
    // map, or the cast there throws.
    constructor(json: JSONObject): this(source = json.toMap())

    // Builds a new instance from each member's own clone(), passed positionally in the primary
    // constructor's order; five parameters share the BarButtonConfiguration type, so reordering
    // the constructor parameters would silently swap buttons here rather than fail to compile.
    fun clone(): CameraBottomBar =
        CameraBottomBar(
            importButton.clone(),
            autoSnappingModeButton.clone(),
            manualSnappingModeButton.clone(),
            shutterButton.clone(),
            torchOnButton.clone(),
            torchOffButton.clone(),
            previewButton.clone()
        )

    // Always writes all seven keys, presets included, each produced by the member's own toJson
    // with the same config.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // The key names here match the ones the map constructor checks with containsKey, so
        // renaming a key on one side only would make that button fall back to its preset when read
        // back.
        put("importButton", importButton.toJson(config))
        put("autoSnappingModeButton", autoSnappingModeButton.toJson(config))
        put("manualSnappingModeButton", manualSnappingModeButton.toJson(config))
        put("shutterButton", shutterButton.toJson(config))
        put("torchOnButton", torchOnButton.toJson(config))
        put("torchOffButton", torchOffButton.toJson(config))
        put("previewButton", previewButton.toJson(config))
    }

    // Returns 0 because the bar itself declares no special contents such as file descriptors.
    override fun describeContents(): Int = 0

    // Write order must mirror the read order in Creator.createFromParcel exactly: import, auto
    // snap, manual snap, shutter, torch on, torch off, preview. Swapping two
    // BarButtonConfiguration writes would not throw; it would silently exchange those buttons on
    // the receiving side.
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeParcelable(importButton, flags)
        writeParcelable(autoSnappingModeButton, flags)
        writeParcelable(manualSnappingModeButton, flags)
        // Written inline by calling writeToParcel directly, which omits the class name that
        // writeParcelable records, so the reader must use ShutterButton's creator rather than
        // readParcelable.
        shutterButton.writeToParcel(this, flags)
        writeParcelable(torchOnButton, flags)
        writeParcelable(torchOffButton, flags)
        // writeParcelable records the runtime class of the preview button, for example
        // PagePreviewMode, so readParcelable rebuilds that concrete class rather than the declared
        // PreviewButton type.
        writeParcelable(previewButton, flags)
    }

    // Rebuilds a bar from a parcel produced by writeToParcel, consuming the fields positionally in
    // the same order they were written.
    class Creator() : Parcelable.Creator<CameraBottomBar> {
        /**
         * Each readParcelable resolves the recorded class through this class's loader, and the !!
         * turns a null read into a NullPointerException. The fourth value is read with
         * parcelableCreator because the shutter button was written without a class name.
         */
        override fun createFromParcel(parcel: Parcel): CameraBottomBar = CameraBottomBar(
            parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            parcelableCreator<ShutterButton>().createFromParcel(parcel),
            parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            parcel.readParcelable<PreviewButton>(CameraBottomBar::class.java.classLoader)!!,
        )

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * requires when the platform unparcels typed arrays.
         */
        override fun newArray(size: Int): Array<CameraBottomBar?> = arrayOfNulls(size)
    }

}
