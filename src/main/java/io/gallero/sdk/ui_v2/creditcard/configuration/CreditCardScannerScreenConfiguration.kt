/*
 * Holds every setting for a credit card scanning screen and converts it between three forms: JSON
 * objects or maps, Android Parcels, and independent in-memory copies. There are several ways to
 * build an instance: the primary constructor with its defaults, createDefault, the JSON
 * constructor that feeds the map constructor, or CREATOR reading a parcel. toJson writes the same
 * keys that the map constructor reads. writeToParcel and createFromParcel must agree field by
 * field on order and encoding. Each nested section is another configuration type that converts
 * itself through its own toJson, map constructor, parcel methods and clone.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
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
 * Every property has a default, so the no-argument constructor yields a complete configuration.
 * version and screen are read-only, and the rest are var so callers can replace whole sections. As
 * a data class it compares all primary-constructor properties in equals and hashCode. Its
 * generated copy() is shallow, so nested sections stay shared with the source; deepCopy below
 * gives independent sections instead. successOverlay and incompleteDataOverlay share a type, and
 * their defaults differ only in the message text.
 */
@ApiModel
data class CreditCardScannerScreenConfiguration constructor(
    val version: String = "1.0",
    val screen: String = "CreditCardScanner",
    var localization: CreditCardScannerScreenTextLocalization = CreditCardScannerScreenTextLocalization(),
    var palette: Palette = Palette(),
    var backgroundColor : GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    var cameraConfiguration : CameraConfiguration = CameraConfiguration(orientationLockMode = OrientationLockMode.PORTRAIT),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        StatusBarMode.DARK,
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorOutline", false),
        IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
        ButtonConfiguration(
            true,
            "?cameraPermissionEnableCameraButton",
            "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
            ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        ButtonConfiguration(
            true,
            "?cameraPermissionCloseButton",
            "?accessibilityDescriptionCameraPermissionCloseButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
        StyledText(text = "?cameraPermissionEnableCameraTitle", color = GalleroColor("?sbColorOnSurface", false)),
        StyledText(text = "?cameraPermissionEnableCameraExplanation", color = GalleroColor("?sbColorOnSurfaceVariant", false))
    ),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(title = StyledText(
        text = "?topUserGuidance",
    )),
    var scanStatusUserGuidance: CreditCardScanGuidanceConfiguration = CreditCardScanGuidanceConfiguration(),
    var topBar : TopBarConfiguration = TopBarConfiguration(
        title = StyledText(
            visible = true,
            text = "?topBarTitle"
        ),
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            accessibilityDescription =  "?accessibilityDescriptionCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
        )
    ),
    var topBarOpenIntroScreenButton: IconButton = IconButton(color = GalleroColor("?sbColorOnPrimary", false), accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton"),
    var introScreen: CreditCardScannerIntroScreenConfiguration = CreditCardScannerIntroScreenConfiguration(),
    var actionBar : ActionBarConfiguration = ActionBarConfiguration(
        flipCameraButton = RoundButton(
            false,
            "?accessibilityDescriptionFlipCameraButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#1C1B1F", false)
        )
    ),
    var viewFinder : PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0),
        aspectRatio = AspectRatio(1.586, 1.0),
        minimumInsets = EdgeInsets(24.0, 24.0, 24.0, 24.0),
    ),
    var scannerConfiguration : CreditCardScannerConfiguration = CreditCardScannerConfiguration(),
    var exampleOverlayVisible: Boolean = true,
    var scanningProgress: CreditCardScanningProgressConfiguration = CreditCardScanningProgressConfiguration(),
    var scanIncompleteDataTimeout: Int = 3000,
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var incompleteDataOverlay: ScanCompletionOverlay = ScanCompletionOverlay(
        message = StyledText(text = "?completionOverlayIncompleteDataMessage")
    ),
    var sound : Sound = Sound(),
    var vibration : Vibration = Vibration(),
    var keepScreenOn: Boolean = true
) : Parcelable {

    companion object {
        @DefaultFactory
        @JvmStatic
        fun createDefault() = CreditCardScannerScreenConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScannerScreenConfiguration> = object : Parcelable.Creator<CreditCardScannerScreenConfiguration> {
            // Reads values in exactly the order writeToParcel wrote them, so any mismatch shifts
            // every later read. Four sections (localization, scanStatusUserGuidance, introScreen,
            // scanningProgress) are read by calling a creator directly, because they were written
            // inline without a class name. All other sections use readParcelable with this class's
            // class loader to resolve the class name that writeParcelable stored. The !! turns a
            // null string or parcelable into a NullPointerException.
            override fun createFromParcel(parcel: Parcel): CreditCardScannerScreenConfiguration = CreditCardScannerScreenConfiguration(
                version = parcel.readString()!!,
                screen = parcel.readString()!!,
                localization = parcelableCreator<CreditCardScannerScreenTextLocalization>().createFromParcel(parcel),
                palette = parcel.readParcelable<Palette>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                backgroundColor = parcel.readParcelable<GalleroColor>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                cameraConfiguration = parcel.readParcelable<CameraConfiguration>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                cameraPermission = parcel.readParcelable<CameraPermissionScreen>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                topUserGuidance = parcel.readParcelable<UserGuidanceConfiguration>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                scanStatusUserGuidance = parcelableCreator<CreditCardScanGuidanceConfiguration>().createFromParcel(parcel),
                topBar = parcel.readParcelable<TopBarConfiguration>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                topBarOpenIntroScreenButton = parcel.readParcelable<IconButton>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                introScreen = CreditCardScannerIntroScreenConfiguration.CREATOR.createFromParcel(parcel),
                actionBar = parcel.readParcelable<ActionBarConfiguration>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                viewFinder = parcel.readParcelable<PermanentViewFinderConfiguration>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                scannerConfiguration = parcel.readParcelable<CreditCardScannerConfiguration>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                exampleOverlayVisible = parcel.readInt() != 0,
                scanningProgress = parcelableCreator<CreditCardScanningProgressConfiguration>().createFromParcel(parcel),
                scanIncompleteDataTimeout = parcel.readInt(),
                successOverlay = parcel.readParcelable<ScanCompletionOverlay>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                incompleteDataOverlay = parcel.readParcelable<ScanCompletionOverlay>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                sound = parcel.readParcelable<Sound>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                vibration = parcel.readParcelable<Vibration>(CreditCardScannerScreenConfiguration::class.java.classLoader)!!,
                keepScreenOn = parcel.readInt() != 0
            )
            // Returns an array of nulls of the requested length, for example size 3 gives three
            // null slots for the caller to fill.
            override fun newArray(size: Int): Array<CreditCardScannerScreenConfiguration?> = arrayOfNulls(size)
        }
    }

    // Returns 0, reporting no file descriptors or other special objects in this object's flattened
    // form.
    override fun describeContents(): Int = 0

    // Turns the JSON object into a map with JsonMapConverter.toMap and hands it to the map
    // constructor, which passes nested maps on to each section's own map constructor. A key that
    // is present but holds a value of the wrong type fails its cast and throws instead of falling
    // back to the default. scanIncompleteDataTimeout is read as any Number, so 2500.9 becomes 2500
    // through toInt.
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Keys missing from the map fall back to the same defaults as the primary constructor.
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("version")) source["version"] as String else "1.0",
        if (source.containsKey("screen")) source["screen"] as String else "CreditCardScanner",
        if (source.containsKey("localization")) CreditCardScannerScreenTextLocalization(source["localization"] as Map<String, Any?>) else CreditCardScannerScreenTextLocalization(),
        if (source.containsKey("palette")) Palette(source["palette"] as Map<String, Any?>) else Palette(),
        if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurfaceLow", false),
        if (source.containsKey("cameraConfiguration")) CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>) else CameraConfiguration(orientationLockMode = OrientationLockMode.PORTRAIT),
        if (source.containsKey("cameraPermission")) CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>) else CameraPermissionScreen(
            StatusBarMode.DARK,
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorOutline", false),
            IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
            ButtonConfiguration(
                true,
                "?cameraPermissionEnableCameraButton",
                "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
                ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
            ),
            ButtonConfiguration(
                true,
                "?cameraPermissionCloseButton",
                "?accessibilityDescriptionCameraPermissionCloseButton",
                BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
            ),
            StyledText(text = "?cameraPermissionEnableCameraTitle", color = GalleroColor("?sbColorOnSurface", false)),
            StyledText(text = "?cameraPermissionEnableCameraExplanation", color = GalleroColor("?sbColorOnSurfaceVariant", false))
        ),
        if (source.containsKey("topUserGuidance")) UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>) else UserGuidanceConfiguration(title = StyledText(
            text = "?topUserGuidance",
        )),
        if (source.containsKey("scanStatusUserGuidance")) CreditCardScanGuidanceConfiguration(source["scanStatusUserGuidance"] as Map<String, Any?>) else CreditCardScanGuidanceConfiguration(),
        if (source.containsKey("topBar")) TopBarConfiguration(source["topBar"] as Map<String, Any?>) else TopBarConfiguration(
            title = StyledText(
                visible = true,
                text = "?topBarTitle"
            ),
            cancelButton = ButtonConfiguration(
                text = "?topBarCancelButton",
                accessibilityDescription =  "?accessibilityDescriptionCancelButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        ),
        if (source.containsKey("topBarOpenIntroScreenButton")) IconButton(source["topBarOpenIntroScreenButton"] as Map<String, Any?>) else IconButton(color = GalleroColor("?sbColorOnPrimary", false), accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton"),
        if (source.containsKey("introScreen")) CreditCardScannerIntroScreenConfiguration(source["introScreen"] as Map<String, Any?>) else CreditCardScannerIntroScreenConfiguration(),
        if (source.containsKey("actionBar")) ActionBarConfiguration(source["actionBar"] as Map<String, Any?>) else ActionBarConfiguration(
            flipCameraButton = RoundButton(
                false,
                "?accessibilityDescriptionFlipCameraButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorWarning", false),
                GalleroColor("#1C1B1F", false)
            )
        ),
        if (source.containsKey("viewFinder")) PermanentViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>) else PermanentViewFinderConfiguration(
            style = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0),
            aspectRatio = AspectRatio(1.586, 1.0),
            minimumInsets = EdgeInsets(24.0, 24.0, 24.0, 24.0),
        ),
        if (source.containsKey("scannerConfiguration")) CreditCardScannerConfiguration(source["scannerConfiguration"] as Map<String, Any?>) else CreditCardScannerConfiguration(),
        if (source.containsKey("exampleOverlayVisible")) (source["exampleOverlayVisible"] as Boolean) else true,
        if (source.containsKey("scanningProgress")) CreditCardScanningProgressConfiguration(source["scanningProgress"] as Map<String, Any?>) else CreditCardScanningProgressConfiguration(),
        if (source.containsKey("scanIncompleteDataTimeout")) (source["scanIncompleteDataTimeout"] as Number).toInt() else 3000,
        if (source.containsKey("successOverlay")) ScanCompletionOverlay(source["successOverlay"] as Map<String, Any?>) else ScanCompletionOverlay(),
        if (source.containsKey("incompleteDataOverlay")) ScanCompletionOverlay(source["incompleteDataOverlay"] as Map<String, Any?>) else ScanCompletionOverlay(
            message = StyledText(text = "?completionOverlayIncompleteDataMessage")
        ),
        if (source.containsKey("sound")) Sound(source["sound"] as Map<String, Any?>) else Sound(),
        if (source.containsKey("vibration")) Vibration(source["vibration"] as Map<String, Any?>) else Vibration(),
        if (source.containsKey("keepScreenOn")) (source["keepScreenOn"] as Boolean) else true
    )

    // Builds a fresh JSONObject with one entry per property, under the same key names the map
    // constructor checks. Its output can therefore be fed back through the JSON constructor. The
    // config argument is forwarded to every nested section's toJson except backgroundColor.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val result = JSONObject()

        result.put("version", version)
        result.put("screen", screen)
        result.put("localization", localization.toJson(config))
        result.put("palette", palette.toJson(config))
        // Called without config. Because the map constructor casts this key with as String, the
        // value returned here must be a String for a round trip to succeed.
        result.put("backgroundColor", backgroundColor.toJson())
        result.put("cameraConfiguration", cameraConfiguration.toJson(config))
        result.put("cameraPermission", cameraPermission.toJson(config))
        result.put("topUserGuidance", topUserGuidance.toJson(config))
        result.put("scanStatusUserGuidance", scanStatusUserGuidance.toJson(config))
        result.put("topBar", topBar.toJson(config))
        result.put("topBarOpenIntroScreenButton", topBarOpenIntroScreenButton.toJson(config))
        result.put("introScreen", introScreen.toJson(config))
        result.put("actionBar", actionBar.toJson(config))
        result.put("viewFinder", viewFinder.toJson(config))
        result.put("scannerConfiguration", scannerConfiguration.toJson(config))
        // Stored as a JSON boolean, matching the as Boolean cast on the way back in; a string such
        // as "true" would fail that cast.
        result.put("exampleOverlayVisible", exampleOverlayVisible)
        result.put("scanningProgress", scanningProgress.toJson(config))
        // Stored as a number. On the way back it is read through Number.toInt, so an integer value
        // survives unchanged.
        result.put("scanIncompleteDataTimeout", scanIncompleteDataTimeout)
        result.put("successOverlay", successOverlay.toJson(config))
        result.put("incompleteDataOverlay", incompleteDataOverlay.toJson(config))
        result.put("sound", sound.toJson(config))
        result.put("vibration", vibration.toJson(config))
        // Like exampleOverlayVisible, this must stay a JSON boolean so that the map constructor's
        // cast accepts it.
        result.put("keepScreenOn", keepScreenOn)

        // The caller gets a new object on each call, so changing it does not affect this
        // configuration.
        return result
    }

    // The write order here is the exact read order in CREATOR.createFromParcel. A new property
    // must be written and read at the same position, using the same encoding on both sides. flags
    // are passed unchanged to every nested write.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Both strings are non-null properties, which the reader relies on when it applies !! to
        // readString.
        out.writeString(version)
        out.writeString(screen)
        // Writes the section's contents inline with no class name header. The reader must
        // therefore call the section's creator directly rather than readParcelable, and the same
        // pairing holds for scanStatusUserGuidance, introScreen and scanningProgress below.
        localization.writeToParcel(out, flags)
        // writeParcelable stores the class name before the contents, and readParcelable needs that
        // name to find the matching creator.
        out.writeParcelable(palette, flags)
        out.writeParcelable(backgroundColor, flags)
        out.writeParcelable(cameraConfiguration, flags)
        out.writeParcelable(cameraPermission, flags)
        out.writeParcelable(topUserGuidance, flags)
        // Written inline, so it is read back by calling its creator directly.
        scanStatusUserGuidance.writeToParcel(out, flags)
        out.writeParcelable(topBar, flags)
        out.writeParcelable(topBarOpenIntroScreenButton, flags)
        // Written inline, so it is read back with
        // CreditCardScannerIntroScreenConfiguration.CREATOR directly.
        introScreen.writeToParcel(out, flags)
        out.writeParcelable(actionBar, flags)
        out.writeParcelable(viewFinder, flags)
        out.writeParcelable(scannerConfiguration, flags)
        // The Boolean is encoded as 1 or 0. The reader treats any nonzero value as true, so false
        // becomes 0 and reads back as false.
        out.writeInt(if (exampleOverlayVisible) 1 else 0)
        // Written inline, so it is read back by calling its creator directly.
        scanningProgress.writeToParcel(out, flags)
        // Written as a raw Int, so it reads back as the same value with no conversion.
        out.writeInt(scanIncompleteDataTimeout)
        out.writeParcelable(successOverlay, flags)
        out.writeParcelable(incompleteDataOverlay, flags)
        out.writeParcelable(sound, flags)
        out.writeParcelable(vibration, flags)
        // Encoded as 1 or 0 like exampleOverlayVisible. It is the last value written, and it must
        // stay the last value read.
        out.writeInt(if (keepScreenOn) 1 else 0)
    }

    // Builds a new instance with each nested object copied through its own deepCopy, so later
    // changes to those objects on the copy do not touch this instance. Strings, Booleans and the
    // Int are immutable values and are reused. backgroundColor is rebuilt from its value with the
    // single-argument GalleroColor constructor instead of the two-argument form used by the
    // defaults.
    fun deepCopy() = CreditCardScannerScreenConfiguration(
        version,
        screen,
        localization.clone(),
        palette.clone(),
        GalleroColor(backgroundColor.value),
        cameraConfiguration.clone(),
        cameraPermission.clone(),
        topUserGuidance.clone(),
        scanStatusUserGuidance.clone(),
        topBar.clone(),
        topBarOpenIntroScreenButton.clone(),
        introScreen.clone(),
        actionBar.clone(),
        viewFinder.clone(),
        scannerConfiguration.clone(),
        exampleOverlayVisible,
        scanningProgress.clone(),
        scanIncompleteDataTimeout,
        successOverlay.clone(),
        incompleteDataOverlay.clone(),
        sound.clone(),
        vibration.clone(),
        keepScreenOn
    )
}
