/*
 * Holds every setting of the text pattern scanner screen and moves it between three forms: Kotlin
 * objects with built-in defaults, an Android Parcel, and a JSON object or string-keyed map. The
 * primary constructor supplies the defaults. The map constructor reads each key it finds and
 * otherwise rebuilds those same defaults, and the JSONObject constructor passes its input through
 * toMap into it. toJson writes the same key names back out. writeToParcel and the nested Creator
 * must agree field by field on order and encoding, and clone builds a new instance from cloned
 * parts.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.PermanentViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import json.toMap
import org.json.JSONObject

/**
 * Only version and screen are val; every other setting is a var, so code holding a shared instance
 * can change it after construction. As a data class, equals, hashCode, toString and copy cover all
 * 24 constructor parameters, and copy shares the nested objects with the original, unlike clone.
 * Every default here is repeated as a fallback in the map constructor, so a changed default must
 * be edited in both places, or a default-built instance and one built from an empty map will
 * differ.
 */
@ApiModel
data class TextPatternScannerScreenConfiguration(
    val version: String = "1.0",
    val screen: String = "TextPatternScanner",
    var localization: TextPatternScannerScreenTextLocalization = TextPatternScannerScreenTextLocalization(),
    var palette: Palette = Palette(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(
        orientationLockMode = OrientationLockMode.PORTRAIT,
    ),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        StatusBarMode.DARK,
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorOutline", false),
        IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
        ButtonConfiguration(
            true,
            "?cameraPermissionEnableCameraButton",
            "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            BackgroundStyle(
                GalleroColor("?sbColorPrimary", false),
                GalleroColor("?sbColorPrimary", false),
                0.0,
            ),
            ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false),
        ),
        ButtonConfiguration(
            true,
            "?cameraPermissionCloseButton",
            "?accessibilityDescriptionCameraPermissionCloseButton",
            BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0,
            ),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false),
        ),
        StyledText(
            text = "?cameraPermissionEnableCameraTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
    ),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?topUserGuidance")
    ),
    var finderViewUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?finderViewUserGuidance")
    ),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(true, "?topBarTitle"),
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            accessibilityDescription = "?accessibilityDescriptionCancelButton",
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorOnPrimary", false),
            ),
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0,
            ),
        ),
    ),
    var topBarOpenIntroScreenButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
    ),
    var introScreen: TextPatternScannerIntroScreenConfiguration = TextPatternScannerIntroScreenConfiguration(),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flipCameraButton = RoundButton(
            false,
            "?accessibilityDescriptionFlipCameraButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#1C1B1F", false),
        )
    ),
    var viewFinder: PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style = FinderCorneredStyle(
            strokeColor = GalleroColor("?sbColorSurface", false),
            strokeWidth = 2.0,
            cornerRadius = 48.0,
        ),
        aspectRatio = AspectRatio(3.85, 1.0),
    ),
    var scannerConfiguration: TextPatternScannerConfiguration = TextPatternScannerConfiguration(),
    var shouldShowWordBoxes: Boolean = true,
    var wordBoxesFillColor: GalleroColor = GalleroColor("#33CCE54C", false),
    var wordBoxesLineColor: GalleroColor = GalleroColor("#33CCE599", false),
    var confirmationAlertDialogEnabled: Boolean = false,
    var confirmationAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        StyledText(
            text = "?textPatternConfirmationAlertTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        StyledText(
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorModalOverlay", false),
        GalleroColor("?sbColorOutline", false),
        ButtonConfiguration(
            true,
            "?textPatternConfirmationAlertSubmitButton",
            "?accessibilityDescriptionConfirmationSubmitButton",
            BackgroundStyle(
                GalleroColor("?sbColorPrimary", false),
                GalleroColor("?sbColorPrimary", false),
                1.0,
            ),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            "?textPatternConfirmationAlertCancelButton",
            "?accessibilityDescriptionConfirmationCancelButton",
            BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                1.0,
            ),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
    ),
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var keepScreenOn: Boolean = true,
) : Parcelable {
    // Deep copy; colors are recreated from their values.
    fun clone(): TextPatternScannerScreenConfiguration {
        // Arguments are positional, so they must follow the constructor's parameter order exactly,
        // and a new parameter needs its value inserted at the matching position here. Strings and
        // booleans are passed through unchanged. Nested objects are copied through their own
        // clone(), and the three top-level colors are rebuilt with the one-argument GalleroColor
        // constructor from value alone.
        return TextPatternScannerScreenConfiguration(
            version,
            screen,
            localization.clone(),
            palette.clone(),
            GalleroColor(backgroundColor.value),
            cameraConfiguration.clone(),
            cameraPermission.clone(),
            topUserGuidance.clone(),
            finderViewUserGuidance.clone(),
            topBar.clone(),
            topBarOpenIntroScreenButton.clone(),
            introScreen.clone(),
            actionBar.clone(),
            viewFinder.clone(),
            scannerConfiguration.clone(),
            shouldShowWordBoxes,
            GalleroColor(wordBoxesFillColor.value),
            GalleroColor(wordBoxesLineColor.value),
            confirmationAlertDialogEnabled,
            confirmationAlertDialog.clone(),
            successOverlay.clone(),
            sound.clone(),
            vibration.clone(),
            keepScreenOn,
        )
    }

    // A Parcel carries no field names, so Creator.createFromParcel must read these values back in
    // exactly this order. Adding, removing or reordering a write here needs the same change there,
    // or every later field is read from the wrong bytes.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // version and screen are written as plain strings, and the reader applies !! to both;
        // their non-null Kotlin types keep that from failing.
        parcel.writeString(version)
        parcel.writeString(screen)
        // localization is written inline through its own writeToParcel instead of writeParcelable,
        // so no class name precedes its data. The reader therefore calls its creator directly
        // rather than readParcelable.
        localization.writeToParcel(parcel, flags)
        // writeParcelable writes the class name before the object's data, which lets
        // readParcelable pick the right creator through the class loader it is given.
        parcel.writeParcelable(palette, flags)
        parcel.writeParcelable(backgroundColor, flags)
        parcel.writeParcelable(cameraConfiguration, flags)
        parcel.writeParcelable(cameraPermission, flags)
        // Both guidance objects are written with the same call and the same type, so only their
        // position tells them apart when reading.
        parcel.writeParcelable(topUserGuidance, flags)
        parcel.writeParcelable(finderViewUserGuidance, flags)
        parcel.writeParcelable(topBar, flags)
        parcel.writeParcelable(topBarOpenIntroScreenButton, flags)
        // Like localization, introScreen is written inline without a class name and is read back
        // with parcelableCreator at this same position.
        introScreen.writeToParcel(parcel, flags)
        parcel.writeParcelable(actionBar, flags)
        parcel.writeParcelable(viewFinder, flags)
        parcel.writeParcelable(scannerConfiguration, flags)
        // Booleans are stored as ints, 1 for true and 0 for false, and the reader treats any
        // non-zero int as true.
        parcel.writeInt(if (shouldShowWordBoxes) 1 else 0)
        parcel.writeParcelable(wordBoxesFillColor, flags)
        parcel.writeParcelable(wordBoxesLineColor, flags)
        // This uses the same 1/0 encoding as shouldShowWordBoxes and is read back with != 0.
        parcel.writeInt(if (confirmationAlertDialogEnabled) 1 else 0)
        parcel.writeParcelable(confirmationAlertDialog, flags)
        parcel.writeParcelable(successOverlay, flags)
        parcel.writeParcelable(sound, flags)
        parcel.writeParcelable(vibration, flags)
        // keepScreenOn is the last value written, matching the last value read in
        // createFromParcel.
        parcel.writeInt(if (keepScreenOn) 1 else 0)
    }

    // Holds the CREATOR field that the Android framework looks up by name when it unparcels this
    // class, plus a factory for a default instance.
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TextPatternScannerScreenConfiguration>
        /**
         * Each call returns a new instance built only from the primary constructor's defaults, so
         * changing it affects no other instance.
         */
        @JvmStatic fun default(): TextPatternScannerScreenConfiguration {
            return TextPatternScannerScreenConfiguration()
        }

        /**
         * Runs when the companion object is initialized and gives CREATOR its one value.
         */
        init {
            CREATOR = Creator()
        }
    }

    // Rebuilds an instance from a Parcel filled by writeToParcel, and CREATOR holds a single
    // instance of it.
    class Creator : Parcelable.Creator<TextPatternScannerScreenConfiguration> {
        /**
         * Each readParcelable resolves nested class names with this class's class loader. The
         * trailing !! turns a null read into an exception, so a parcel missing a nested object
         * fails here rather than producing a half-filled configuration.
         */
        override fun createFromParcel(parcel: Parcel): TextPatternScannerScreenConfiguration {
            // Kotlin evaluates arguments in the order they are written at the call site, even when
            // they are named. These reads therefore happen top to bottom and must mirror
            // writeToParcel, whatever order the constructor declares its parameters in.
            return TextPatternScannerScreenConfiguration(
                version = parcel.readString()!!,
                screen = parcel.readString()!!,
                localization = parcelableCreator<TextPatternScannerScreenTextLocalization>().createFromParcel(parcel),
                palette = parcel.readParcelable<Palette>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                backgroundColor = parcel.readParcelable<GalleroColor>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                cameraConfiguration = parcel.readParcelable<CameraConfiguration>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                cameraPermission = parcel.readParcelable<CameraPermissionScreen?>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                topUserGuidance = parcel.readParcelable<UserGuidanceConfiguration?>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                finderViewUserGuidance = parcel.readParcelable<UserGuidanceConfiguration?>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                topBar = parcel.readParcelable<TopBarConfiguration>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                topBarOpenIntroScreenButton = parcel.readParcelable<IconButton?>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                introScreen = parcelableCreator<TextPatternScannerIntroScreenConfiguration>().createFromParcel(parcel),
                actionBar = parcel.readParcelable<ActionBarConfiguration?>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                viewFinder = parcel.readParcelable<PermanentViewFinderConfiguration>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                scannerConfiguration = parcel.readParcelable<TextPatternScannerConfiguration?>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                shouldShowWordBoxes = parcel.readInt() != 0,
                wordBoxesFillColor = parcel.readParcelable<GalleroColor>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                wordBoxesLineColor = parcel.readParcelable<GalleroColor>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                confirmationAlertDialogEnabled = parcel.readInt() != 0,
                confirmationAlertDialog = parcel.readParcelable<GalleroAlertDialog?>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                successOverlay = parcel.readParcelable<ScanCompletionOverlay?>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                sound = parcel.readParcelable<Sound>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                vibration = parcel.readParcelable<Vibration>(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
                keepScreenOn = parcel.readInt() != 0,
            )
        }

        /**
         * Part of the Parcelable.Creator contract; for example newArray(3) returns [null, null,
         * null].
         */
        override fun newArray(size: Int): Array<TextPatternScannerScreenConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    // A value of 0 sets no bits, such as CONTENTS_FILE_DESCRIPTOR, in the Parcelable contents
    // bitmask.
    override fun describeContents(): Int {
        return 0
    }

    // Keys missing from the map fall back to the defaults.
    constructor(source: Map<String, Any?>) : this(
        version = if (source.containsKey("version")) source["version"] as String else "1.0",
        screen = if (source.containsKey("screen")) source["screen"] as String else "TextPatternScanner",
        localization = if (source.containsKey("localization")) {
            // Only an absent key gives the default. A present key's value is cast as is, so a null
            // value, or a value of the wrong kind such as a String where a Map is expected, throws
            // instead of falling back. The nested map itself is handed to the localization class's
            // own map constructor.
            TextPatternScannerScreenTextLocalization(source["localization"] as Map<String, Any?>)
        } else TextPatternScannerScreenTextLocalization(),
        palette = if (source.containsKey("palette")) {
            // Palette is read from its own nested map, and when the key is absent, Palette()
            // matches the primary constructor's default.
            Palette(source["palette"] as Map<String, Any?>)
        } else Palette(),
        backgroundColor = if (source.containsKey("backgroundColor")) {
            // Colors arrive in the map as strings, not maps, and each is wrapped with false as the
            // second argument, the same form the primary constructor's defaults use.
            GalleroColor(source["backgroundColor"] as String, false)
        } else GalleroColor("?sbColorSurfaceLow", false),
        cameraConfiguration = if (source.containsKey("cameraConfiguration")) {
            // This fallback repeats the primary constructor's default, a camera configuration
            // locked to portrait orientation.
            CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>)
        } else CameraConfiguration(
            orientationLockMode = OrientationLockMode.PORTRAIT
        ),
        cameraPermission = if (source.containsKey("cameraPermission")) {
            // The fallback copies the primary constructor's default and passes its arguments by
            // position, so their order must follow CameraPermissionScreen's parameter order.
            CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>)
        } else CameraPermissionScreen(
            StatusBarMode.DARK,
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorOutline", false),
            IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
            ButtonConfiguration(
                true,
                "?cameraPermissionEnableCameraButton",
                "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                BackgroundStyle(
                    GalleroColor("?sbColorPrimary", false),
                    GalleroColor("?sbColorPrimary", false),
                    0.0,
                ),
                ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false),
            ),
            ButtonConfiguration(
                true,
                "?cameraPermissionCloseButton",
                "?accessibilityDescriptionCameraPermissionCloseButton",
                BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0,
                ),
                ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false),
            ),
            StyledText(
                text = "?cameraPermissionEnableCameraTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            StyledText(
                text = "?cameraPermissionEnableCameraExplanation",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        ),
        topUserGuidance = if (source.containsKey("topUserGuidance")) {
            // Both guidance settings use UserGuidanceConfiguration, and their defaults differ only
            // in the title text.
            UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>)
        } else UserGuidanceConfiguration(
            title = StyledText(text = "?topUserGuidance"),
        ),
        finderViewUserGuidance = if (source.containsKey("finderViewUserGuidance")) {
            UserGuidanceConfiguration(source["finderViewUserGuidance"] as Map<String, Any?>)
        } else UserGuidanceConfiguration(
            title = StyledText(text = "?finderViewUserGuidance"),
        ),
        topBar = if (source.containsKey("topBar")) {
            // A present topBar map is handed whole to TopBarConfiguration's map constructor. The
            // defaults below, including the cancel button, apply only when the topBar key is
            // absent.
            TopBarConfiguration(source["topBar"] as Map<String, Any?>)
        } else TopBarConfiguration(
            title = StyledText(true, "?topBarTitle"),
            cancelButton = ButtonConfiguration(
                text = "?topBarCancelButton",
                accessibilityDescription = "?accessibilityDescriptionCancelButton",
                foreground = ForegroundStyle(
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                background = BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0,
                ),
            ),
        ),
        topBarOpenIntroScreenButton = if (source.containsKey("topBarOpenIntroScreenButton")) {
            // Without the key, the intro button gets the same color and accessibility text as in
            // the primary constructor.
            IconButton(source["topBarOpenIntroScreenButton"] as Map<String, Any?>)
        } else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false),
            accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
        ),
        introScreen = if (source.containsKey("introScreen")) {
            // introScreen is built from its own nested map, and its default is its own no-argument
            // constructor.
            TextPatternScannerIntroScreenConfiguration(source["introScreen"] as Map<String, Any?>)
        } else TextPatternScannerIntroScreenConfiguration(),
        actionBar = if (source.containsKey("actionBar")) {
            // The RoundButton arguments are positional and copy the primary constructor's default,
            // including its four colors in the same order.
            ActionBarConfiguration(source["actionBar"] as Map<String, Any?>)
        } else ActionBarConfiguration(
            flipCameraButton = RoundButton(
                false,
                "?accessibilityDescriptionFlipCameraButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorWarning", false),
                GalleroColor("#1C1B1F", false),
            ),
        ),
        viewFinder = if (source.containsKey("viewFinder")) {
            // The fallback finder uses a cornered style with stroke width 2.0, corner radius 48.0
            // and AspectRatio(3.85, 1.0), a ratio of 3.85 to 1. These numbers must stay equal to
            // the primary constructor's default.
            PermanentViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>)
        } else PermanentViewFinderConfiguration(
            style = FinderCorneredStyle(
                strokeColor = GalleroColor("?sbColorSurface", false),
                strokeWidth = 2.0,
                cornerRadius = 48.0,
            ),
            aspectRatio = AspectRatio(3.85, 1.0),
        ),
        scannerConfiguration = if (source.containsKey("scannerConfiguration")) {
            // scannerConfiguration is built from its own nested map, or from its no-argument
            // defaults when the key is absent.
            TextPatternScannerConfiguration(source["scannerConfiguration"] as Map<String, Any?>)
        } else TextPatternScannerConfiguration(),
        shouldShowWordBoxes = if (source.containsKey("shouldShowWordBoxes")) source["shouldShowWordBoxes"] as Boolean else true,
        wordBoxesFillColor = if (source.containsKey("wordBoxesFillColor")) {
            // Both word box colors are strings in the map, and their fallbacks equal the primary
            // constructor's defaults.
            GalleroColor(source["wordBoxesFillColor"] as String, false)
        } else GalleroColor("#33CCE54C", false),
        wordBoxesLineColor = if (source.containsKey("wordBoxesLineColor")) {
            GalleroColor(source["wordBoxesLineColor"] as String, false)
        } else GalleroColor("#33CCE599", false),
        confirmationAlertDialogEnabled = if (source.containsKey("confirmationAlertDialogEnabled")) source["confirmationAlertDialogEnabled"] as Boolean else false,
        confirmationAlertDialog = if (source.containsKey("confirmationAlertDialog")) {
            // The enabled flag read just above and this dialog are separate keys. Supplying only
            // the dialog leaves confirmationAlertDialogEnabled at its default of false.
            GalleroAlertDialog(source["confirmationAlertDialog"] as Map<String, Any?>)
        } else GalleroAlertDialog(
            StyledText(
                text = "?textPatternConfirmationAlertTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            StyledText(
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            ),
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorModalOverlay", false),
            GalleroColor("?sbColorOutline", false),
            ButtonConfiguration(
                true,
                "?textPatternConfirmationAlertSubmitButton",
                "?accessibilityDescriptionConfirmationSubmitButton",
                BackgroundStyle(
                    GalleroColor("?sbColorPrimary", false),
                    GalleroColor("?sbColorPrimary", false),
                    1.0,
                ),
                ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
            ),
            cancelButton = ButtonConfiguration(
                true,
                "?textPatternConfirmationAlertCancelButton",
                "?accessibilityDescriptionConfirmationCancelButton",
                BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    1.0,
                ),
                ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
            ),
        ),
        successOverlay = if (source.containsKey("successOverlay")) {
            // successOverlay, sound and vibration each fall back to their own no-argument
            // constructors, just as the primary constructor does.
            ScanCompletionOverlay(source["successOverlay"] as Map<String, Any?>)
        } else ScanCompletionOverlay(),
        sound = if (source.containsKey("sound")) {
            Sound(source["sound"] as Map<String, Any?>)
        } else Sound(),
        vibration = if (source.containsKey("vibration")) {
            Vibration(source["vibration"] as Map<String, Any?>)
        } else Vibration(),
        keepScreenOn = if (source.containsKey("keepScreenOn")) source["keepScreenOn"] as Boolean else true,
    )

    // Converts the JSONObject with the toMap extension and reuses the map constructor, so JSON
    // input follows the same rules: absent keys take defaults and present ones are cast as is.
    constructor(json: JSONObject) : this(
        json.toMap()
    )

    // Writes one entry for each of the 24 fields, using the same key names the map constructor
    // reads. config is passed down to every nested object's toJson, while the three colors call
    // toJson without it.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // also returns the new JSONObject after the puts. put replaces any earlier value under the
        // same key, and each key appears only once here.
        return JSONObject().also {
            // version and screen go in as plain strings, which the map constructor casts back with
            // as String.
            it.put("version", version)
            it.put("screen", screen)
            it.put("localization", localization.toJson(config))
            it.put("palette", palette.toJson(config))
            it.put("backgroundColor", backgroundColor.toJson())
            it.put("cameraConfiguration", cameraConfiguration.toJson(config))
            it.put("cameraPermission", cameraPermission.toJson(config))
            it.put("topUserGuidance", topUserGuidance.toJson(config))
            it.put("finderViewUserGuidance", finderViewUserGuidance.toJson(config))
            it.put("topBar", topBar.toJson(config))
            it.put("topBarOpenIntroScreenButton", topBarOpenIntroScreenButton.toJson(config))
            it.put("introScreen", introScreen.toJson(config))
            it.put("actionBar", actionBar.toJson(config))
            it.put("viewFinder", viewFinder.toJson(config))
            it.put("scannerConfiguration", scannerConfiguration.toJson(config))
            // Booleans go in as JSON booleans, which the map constructor casts back with as
            // Boolean.
            it.put("shouldShowWordBoxes", shouldShowWordBoxes)
            it.put("wordBoxesFillColor", wordBoxesFillColor.toJson())
            it.put("wordBoxesLineColor", wordBoxesLineColor.toJson())
            it.put("confirmationAlertDialogEnabled", confirmationAlertDialogEnabled)
            it.put("confirmationAlertDialog", confirmationAlertDialog.toJson(config))
            it.put("successOverlay", successOverlay.toJson(config))
            it.put("sound", sound.toJson(config))
            it.put("vibration", vibration.toJson(config))
            // keepScreenOn ends the object. Put order does not matter to the map constructor,
            // since it looks up each key by name.
            it.put("keepScreenOn", keepScreenOn)
        }
    }
}
