/*
 * Holds every setting of the MRZ scanner screen in one data class and converts it between three
 * forms: a key/value map (JSON input is first flattened to a map), a JSONObject built by toJson,
 * and an Android Parcel. The primary constructor's defaults supply a complete screen when nothing
 * is given. The map constructor falls back to copies of those same defaults for missing keys. The
 * map constructor and toJson share one key name per property. writeToParcel and
 * Creator.createFromParcel must visit the properties in exactly the same order. Nested
 * configuration types handle their own conversions, and this class only chains them together.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.EdgeInsets
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.PermanentViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration

import json.JsonMapConverter

import kotlinx.parcelize.parcelableCreator

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 * Every property has a default, so MrzScannerScreenConfiguration() yields a full configuration.
 * Everything except version and screen is a var and can be changed after construction. The
 * generated copy() passes the same nested objects to the new instance, while clone below asks each
 * nested object for its own copy. These defaults are repeated literally in the else branches of
 * the map constructor, so a changed default must be edited in both places. Otherwise a map missing
 * that key yields a different value than the no-argument constructor. mrzExampleOverlay is typed
 * as MrzFinderLayoutPreset but defaults to the TwoLineMrzFinderLayoutPreset subtype.
 */
@ApiModel
data class MrzScannerScreenConfiguration(
    val version: String = "1.0",
    val screen: String = "MrzScanner",
    var localization: MrzScannerScreenTextLocalization = MrzScannerScreenTextLocalization(),
    var palette: Palette = Palette(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(
        orientationLockMode = OrientationLockMode.PORTRAIT
    ),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        statusBarMode = StatusBarMode.DARK,
        background = GalleroColor("?sbColorSurface", false),
        iconBackground = GalleroColor("?sbColorOutline", false),
        icon = IconStyle(
            visible = true,
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        enableCameraButton = ButtonConfiguration(
            visible = true,
            text = "?cameraPermissionEnableCameraButton",
            accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorPrimary", false),
                strokeColor = GalleroColor("?sbColorPrimary", false),
                strokeWidth = 0.0,
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorOnPrimary", false),
                false
            )
        ),
        closeButton = ButtonConfiguration(
            visible = true,
            text = "?cameraPermissionCloseButton",
            accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0,
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorPrimary", false),
                false
            )
        ),
        enableCameraTitle = StyledText(
            text = "?cameraPermissionEnableCameraTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        enableCameraExplanation = StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        )
    ),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?topUserGuidance",
        )

    ),
    var finderViewUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?finderViewUserGuidance",
        )
    ),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(
            visible = true,
            "?topBarTitle"
        ),
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            accessibilityDescription = "?accessibilityDescriptionCancelButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0,
            ),
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        )
    ),
    var topBarOpenIntroScreenButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
    ),
    var introScreen: MrzScannerIntroScreenConfiguration = MrzScannerIntroScreenConfiguration(),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flipCameraButton = RoundButton(
            visible = false,
            accessibilityDescription = "?accessibilityDescriptionFlipCameraButton",
            backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            foregroundColor = GalleroColor("?sbColorOnPrimary", false),
            activeBackgroundColor = GalleroColor("?sbColorWarning", false),
            activeForegroundColor = GalleroColor("#1C1B1F", false),
        )
    ),
    var viewFinder: PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style = FinderCorneredStyle(
            GalleroColor("?sbColorSurface", false),
            strokeWidth = 2.0
        ),
        aspectRatio = AspectRatio(-1.0, -1.0),
        minimumInsets = EdgeInsets(left = 24.0, top = 24.0, right = 24.0, bottom = 24.0),
    ),
    var scannerConfiguration: MrzScannerConfiguration = MrzScannerConfiguration(),
    var mrzExampleOverlay: MrzFinderLayoutPreset = TwoLineMrzFinderLayoutPreset(),
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var keepScreenOn: Boolean = true,
) : Parcelable {

    // Holds the static entry points that Java callers and the Android Parcelable machinery look up
    // on the class itself.
    companion object {

        @JvmStatic
        @DefaultFactory
        fun default_() = MrzScannerScreenConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<MrzScannerScreenConfiguration> = Creator()
    }

    // Rebuilds an instance from a Parcel that writeToParcel filled. It also lets Android allocate
    // typed arrays of this class.
    class Creator : Parcelable.Creator<MrzScannerScreenConfiguration> {
        /**
         * A Parcel is read strictly in sequence with no field names, so the arguments below are
         * evaluated in the same order that writeToParcel writes them. Each !! turns a null read
         * into a NullPointerException. Parcels produced by writeToParcel never contain nulls here,
         * because every property is non-null. keepScreenOn comes back true for any non-zero int,
         * for example 1 gives true and 0 gives false.
         */
        override fun createFromParcel(parcel: Parcel): MrzScannerScreenConfiguration {
            // localization and introScreen are read straight from their own creators because
            // writeToParcel writes them without a class name. Every other nested value goes
            // through readParcelable. That call reads the class name that writeParcelable recorded
            // and resolves it with this class's class loader. This is how a
            // TwoLineMrzFinderLayoutPreset written into mrzExampleOverlay comes back as that
            // subtype and not as the declared base type.
            return MrzScannerScreenConfiguration(
                version = parcel.readString()!!,
                screen = parcel.readString()!!,
                localization = parcelableCreator<MrzScannerScreenTextLocalization>().createFromParcel(parcel),
                palette = parcel.readParcelable<Palette>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                backgroundColor = parcel.readParcelable<GalleroColor>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                cameraConfiguration = parcel.readParcelable<CameraConfiguration>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                cameraPermission = parcel.readParcelable<CameraPermissionScreen>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                topUserGuidance = parcel.readParcelable<UserGuidanceConfiguration>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                finderViewUserGuidance = parcel.readParcelable<UserGuidanceConfiguration>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                topBar = parcel.readParcelable<TopBarConfiguration>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                topBarOpenIntroScreenButton = parcel.readParcelable<IconButton>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                introScreen = MrzScannerIntroScreenConfiguration.CREATOR.createFromParcel(parcel),
                actionBar = parcel.readParcelable<ActionBarConfiguration>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                viewFinder = parcel.readParcelable<PermanentViewFinderConfiguration>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                scannerConfiguration = parcel.readParcelable<MrzScannerConfiguration>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                mrzExampleOverlay = parcel.readParcelable<MrzFinderLayoutPreset>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                successOverlay = parcel.readParcelable<ScanCompletionOverlay>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                sound = parcel.readParcelable<Sound>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                vibration = parcel.readParcelable<Vibration>(
                    MrzScannerScreenConfiguration::class.java.classLoader
                )!!,
                keepScreenOn = parcel.readInt() != 0,
            )
        }

        /**
         * Returns an array of the requested size with every slot null, as the Parcelable.Creator
         * contract expects. For example, a size of 3 gives three null entries.
         */
        override fun newArray(size: Int) = arrayOfNulls<MrzScannerScreenConfiguration>(size)
    }

    // For each property, a present key has its value cast and, for nested types, passed to that
    // type's map constructor. An absent key gets the same default as the primary constructor, and
    // keys this class doesn't name are ignored. A key present with a null value is not treated as
    // absent, because casting null to a non-null type throws. The Map casts only check that the
    // value is a Map, since generic types are erased. backgroundColor must be a plain String and
    // is wrapped as GalleroColor(value, false). keepScreenOn must be a Boolean, so "true" as a
    // string throws ClassCastException. For example, a map holding only keepScreenOn = false gives
    // all defaults except that one flag.
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("version"))
            source["version"] as String
        else "1.0",
        if (source.containsKey("screen"))
            source["screen"] as String
        else "MrzScanner",
        if (source.containsKey("localization"))
            MrzScannerScreenTextLocalization(source["localization"] as Map<String, Any?>)
        else MrzScannerScreenTextLocalization(),
        if (source.containsKey("palette"))
            Palette(source["palette"] as Map<String, Any?>)
        else Palette(),
        if (source.containsKey("backgroundColor"))
            GalleroColor(source["backgroundColor"] as String, false)
        else GalleroColor("?sbColorSurfaceLow", false),
        if (source.containsKey("cameraConfiguration"))
            CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>)
        else CameraConfiguration(
            orientationLockMode = OrientationLockMode.PORTRAIT
        ),
        if (source.containsKey("cameraPermission"))
            CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>)
        else
            CameraPermissionScreen(
                statusBarMode = StatusBarMode.DARK,
                background = GalleroColor("?sbColorSurface", false),
                iconBackground = GalleroColor("?sbColorOutline", false),
                icon = IconStyle(
                    visible = true,
                    color = GalleroColor("?sbColorOnSurface", false)
                ),
                enableCameraButton = ButtonConfiguration(
                    visible = true,
                    text = "?cameraPermissionEnableCameraButton",
                    accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                    background = BackgroundStyle(
                        fillColor = GalleroColor("?sbColorPrimary", false),
                        strokeColor = GalleroColor("?sbColorPrimary", false),
                        strokeWidth = 0.0,
                    ),
                    foreground = ForegroundStyle(
                        false,
                        GalleroColor("?sbColorOnPrimary", false),
                        false
                    )
                ),
                closeButton = ButtonConfiguration(
                    visible = true,
                    text = "?cameraPermissionCloseButton",
                    accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
                    background = BackgroundStyle(
                        fillColor = GalleroColor("#00000000", false),
                        strokeColor = GalleroColor("#00000000", false),
                        strokeWidth = 0.0,
                    ),
                    foreground = ForegroundStyle(
                        false,
                        GalleroColor("?sbColorPrimary", false),
                        false
                    )
                ),
                enableCameraTitle = StyledText(
                    text = "?cameraPermissionEnableCameraTitle",
                    color = GalleroColor("?sbColorOnSurface", false)
                ),
                enableCameraExplanation = StyledText(
                    text = "?cameraPermissionEnableCameraExplanation",
                    color = GalleroColor("?sbColorOnSurfaceVariant", false)
                )
            )
        ,
        if (source.containsKey("topUserGuidance"))
            UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>)
        else
            UserGuidanceConfiguration(
                title = StyledText(
                    text = "?topUserGuidance",
                )

            ),
        if (source.containsKey("finderViewUserGuidance"))
            UserGuidanceConfiguration(source["finderViewUserGuidance"] as Map<String, Any?>)
        else
            UserGuidanceConfiguration(
                title = StyledText(
                    text = "?finderViewUserGuidance",
                )
            ),
        if (source.containsKey("topBar"))
            TopBarConfiguration(source["topBar"] as Map<String, Any?>)
        else TopBarConfiguration(
            title = StyledText(
                visible = true,
                "?topBarTitle"
            ),
            cancelButton = ButtonConfiguration(
                text = "?topBarCancelButton",
                accessibilityDescription = "?accessibilityDescriptionCancelButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("#00000000", false),
                    strokeColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.0,
                ),
                foreground = ForegroundStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                )
            )
        ),
        if (source.containsKey("topBarOpenIntroScreenButton"))
            IconButton(source["topBarOpenIntroScreenButton"] as Map<String, Any?>)
        else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false),
            accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
        ),
        if (source.containsKey("introScreen"))
            MrzScannerIntroScreenConfiguration(source["introScreen"] as Map<String, Any?>)
        else MrzScannerIntroScreenConfiguration(),
        if (source.containsKey("actionBar"))
            ActionBarConfiguration(source["actionBar"] as Map<String, Any?>)
        else ActionBarConfiguration(
            flipCameraButton = RoundButton(
                visible = false,
                accessibilityDescription = "?accessibilityDescriptionFlipCameraButton",
                backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                foregroundColor = GalleroColor("?sbColorOnPrimary", false),
                activeBackgroundColor = GalleroColor("?sbColorWarning", false),
                activeForegroundColor = GalleroColor("#1C1B1F", false),
            )
        ),
        if (source.containsKey("viewFinder"))
            PermanentViewFinderConfiguration(
                source["viewFinder"] as Map<String, Any?>
            )
        else
            PermanentViewFinderConfiguration(
                style = FinderCorneredStyle(
                    GalleroColor("?sbColorSurface", false),
                    strokeWidth = 2.0
                ),
                aspectRatio = AspectRatio(-1.0, -1.0),
                minimumInsets = EdgeInsets(left = 24.0, top = 24.0, right = 24.0, bottom = 24.0),
            ),
        if (source.containsKey("scannerConfiguration"))
            MrzScannerConfiguration(
                source["scannerConfiguration"] as Map<String, Any?>
            )
        else MrzScannerConfiguration(),
        if (source.containsKey("mrzExampleOverlay"))
            MrzFinderLayoutPreset(source["mrzExampleOverlay"] as Map<String, Any?>)
        else TwoLineMrzFinderLayoutPreset(),
        if (source.containsKey("successOverlay"))
            ScanCompletionOverlay(
                source["successOverlay"] as Map<String, Any?>
            )
        else ScanCompletionOverlay(),
        if (source.containsKey("sound"))
            Sound(source["sound"] as Map<String, Any?>)
        else Sound(),
        if (source.containsKey("vibration"))
            Vibration(source["vibration"] as Map<String, Any?>)
        else Vibration(),
        if (source.containsKey("keepScreenOn"))
            source["keepScreenOn"] as Boolean
        else true,
    )

    // Flattens the JSONObject with JsonMapConverter.toMap and delegates to the map constructor, so
    // JSON input follows the same key, default and cast rules. Which Kotlin types JSON numbers,
    // nested objects and JSONObject.NULL turn into depends on toMap.
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Builds a new instance instead of relying on the data class copy(), so nested objects are not
    // simply shared. version, screen and keepScreenOn are a String, a String and a Boolean, which
    // cannot be changed in place, so they are passed through as they are. backgroundColor is
    // rebuilt from its value with the one-argument GalleroColor constructor. Every other nested
    // configuration supplies its own copy.
    fun clone(): MrzScannerScreenConfiguration {
        // Arguments are named, so their order here doesn't matter. introScreen is copied through
        // deepCopy, while every other nested type uses clone.
        return MrzScannerScreenConfiguration(
            version = version,
            screen = screen,
            localization = localization.clone(),
            palette = palette.clone(),
            backgroundColor = GalleroColor(backgroundColor.value),
            cameraConfiguration = cameraConfiguration.clone(),
            cameraPermission = cameraPermission.clone(),
            topUserGuidance = topUserGuidance.clone(),
            finderViewUserGuidance = finderViewUserGuidance.clone(),
            topBar = topBar.clone(),
            topBarOpenIntroScreenButton = topBarOpenIntroScreenButton.clone(),
            introScreen = introScreen.deepCopy(),
            actionBar = actionBar.clone(),
            viewFinder = viewFinder.clone(),
            scannerConfiguration = scannerConfiguration.clone(),
            mrzExampleOverlay = mrzExampleOverlay.clone(),
            successOverlay = successOverlay.clone(),
            sound = sound.clone(),
            vibration = vibration.clone(),
            keepScreenOn = keepScreenOn,
        )
    }

    // Writes one entry per property under the same key the map constructor reads. config is
    // forwarded to each nested toJson, and when omitted it defaults to
    // ToJsonConfiguration.default(). org.json's put removes a key when the value is null. Output
    // from this method therefore avoids the map constructor's default branches only while every
    // nested toJson returns a non-null value.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // A fresh JSONObject is built on each call, and this configuration itself is left
        // unchanged.
        val json = JSONObject()
        // version and screen are written as plain strings, the form the map constructor's String
        // casts expect when read back.
        json.put("version", version)
        json.put("screen", screen)
        json.put("localization", localization.toJson(config))
        json.put("palette", palette.toJson(config))
        // GalleroColor.toJson takes no config, so backgroundColor is serialized the same way
        // whatever config is passed.
        json.put("backgroundColor", backgroundColor.toJson())
        // Writing cameraConfiguration explicitly means JSON read back carries its stored
        // orientation setting. It does not fall back to the PORTRAIT lock used when the key is
        // missing.
        json.put("cameraConfiguration", cameraConfiguration.toJson(config))
        json.put("cameraPermission", cameraPermission.toJson(config))
        json.put("topUserGuidance", topUserGuidance.toJson(config))
        json.put("finderViewUserGuidance", finderViewUserGuidance.toJson(config))
        json.put("topBar", topBar.toJson(config))
        json.put("topBarOpenIntroScreenButton", topBarOpenIntroScreenButton.toJson(config))
        json.put("introScreen", introScreen.toJson(config))
        json.put("actionBar", actionBar.toJson(config))
        json.put("viewFinder", viewFinder.toJson(config))
        json.put("scannerConfiguration", scannerConfiguration.toJson(config))
        // The nested toJson of whatever subtype is stored runs here, since the call dispatches on
        // the runtime type of mrzExampleOverlay.
        json.put("mrzExampleOverlay", mrzExampleOverlay.toJson(config))
        json.put("successOverlay", successOverlay.toJson(config))
        json.put("sound", sound.toJson(config))
        json.put("vibration", vibration.toJson(config))
        // Written as a JSON boolean, the form the map constructor's Boolean cast expects if toMap
        // keeps it as a Boolean.
        json.put("keepScreenOn", keepScreenOn)
        return json
    }

    // Zero means the flattened contents include no file descriptors.
    override fun describeContents() = 0

    // Writes the properties in the order createFromParcel reads them, and the Parcel records no
    // names. Adding, dropping or reordering a write without the same change in Creator therefore
    // shifts every later read. For example, swapping sound and vibration here would hand each
    // reader the other's bytes. flags is forwarded unchanged to every nested write.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(version)
        out.writeString(screen)
        // Written without a class name because the reader always uses
        // MrzScannerScreenTextLocalization's own creator. Only the fields of that type are stored
        // here.
        localization.writeToParcel(out, flags)
        // writeParcelable stores the concrete class name before the contents. The matching
        // readParcelable in Creator depends on that name to pick the right creator.
        out.writeParcelable(palette, flags)
        out.writeParcelable(backgroundColor, flags)
        out.writeParcelable(cameraConfiguration, flags)
        out.writeParcelable(cameraPermission, flags)
        out.writeParcelable(topUserGuidance, flags)
        out.writeParcelable(finderViewUserGuidance, flags)
        out.writeParcelable(topBar, flags)
        out.writeParcelable(topBarOpenIntroScreenButton, flags)
        // Like localization, introScreen is written bare and read back through
        // MrzScannerIntroScreenConfiguration.CREATOR, so its position in the sequence is all that
        // identifies it.
        introScreen.writeToParcel(out, flags)
        out.writeParcelable(actionBar, flags)
        out.writeParcelable(viewFinder, flags)
        out.writeParcelable(scannerConfiguration, flags)
        // The recorded class name keeps the concrete preset type, so a
        // TwoLineMrzFinderLayoutPreset survives a round trip as that subtype.
        out.writeParcelable(mrzExampleOverlay, flags)
        out.writeParcelable(successOverlay, flags)
        out.writeParcelable(sound, flags)
        out.writeParcelable(vibration, flags)
        // The Boolean is stored as an int, 1 for true and 0 for false, and Creator reads any
        // non-zero value back as true.
        out.writeInt(if (keepScreenOn) 1 else 0)
    }

}
