/*
 * Holds every setting of the barcode scanner screen in one mutable data class, and each setting
 * has a built-in default. An instance comes from the primary constructor, from default(), from a
 * key-value map, or from a JSONObject that is first turned into such a map; toJson writes the same
 * keys back out. clone builds a new instance and fills it with a clone of every nested setting
 * instead of sharing them. To pass an instance between Android components, writeToParcel and
 * Creator.createFromParcel must handle the fields in exactly the same order and with the same
 * method per field, since a Parcel carries no field names.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.Timeouts
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import json.JsonMapConverter
import org.json.JSONException
import org.json.JSONObject

/**
 * Configuration for the barcode scanner screen. You can pass an object of this class beforehand using the Parcelable interface
 */
@Stable
@ApiModel
public data class BarcodeScannerScreenConfiguration(
    /**
     * The version of the configuration.
     */
    public val version: String = "1.0",

    /**
     * The name of the screen.
     */
    public val screen: String = "BarcodeScanner",

    /**
     * The configuration of the color palette used in this screen.
     */
    public var palette: Palette = Palette(
        GalleroColor("#C8193C", false),
        GalleroColor("#F5F5F5", false),
        GalleroColor("#FF3737", false),
        GalleroColor("#4EFFB4", false),
        GalleroColor("#FFCE5C", false),
        GalleroColor("#FFEDEE", false),
        GalleroColor("#F5F5F5", false),
        GalleroColor("#FFFFFF", false),
        GalleroColor("#C8193C", false),
        GalleroColor("#FFFFFF", false),
        GalleroColor("#EFEFEF", false),
        GalleroColor("#707070", false),
        GalleroColor("#000000", false),
        GalleroColor("#00000026", false),
        GalleroColor("#0000007A", false),
        GalleroColor("#000000A3", false)
    ),

    /**
     * The configuration of the localization.
     */
    public var localization: BarcodeTextLocalization = BarcodeTextLocalization(),

    /**
     * The background color of the screen.
     */
    public var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),

    /**
     * The configuration of the topBar.
     */
    public var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(text = "?topBarTitle", color = GalleroColor("?sbColorOnPrimary", false)),
        mode = TopBarMode.SOLID,
        statusBarMode = StatusBarMode.LIGHT,
        backgroundColor = GalleroColor("?sbColorPrimary", false),
        cancelButton = ButtonConfiguration(
            true,
            "?topBarCancelButton",
            "?accessibilityDescriptionCancelButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        )
    ),


    /**
     * The configuration of the actionBar.
     */
    public var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flashButton = RoundButton(
            true,
            "?accessibilityDescriptionFlashButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#1C1B1F", false)
        ),
        zoomButton = RoundButton(
            true,
            "?accessibilityDescriptionZoomButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false)
        ),


        flipCameraButton = RoundButton(
            true,
            "?accessibilityDescriptionFlipCameraButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#1C1B1F", false)
        )
    ),

    /**
     * The configuration of the viewFinder.
     */
    public var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(
        style = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0, 10.0),
        overlayColor = GalleroColor("?sbColorSurfaceLow", false),
        aspectRatio = AspectRatio(1.0, 1.0),
        visible = true
    ),

    /**
     * The configuration of the userGuidance.
     */
    public var userGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        true,
        StyledText(text = "?userGuidance", color = GalleroColor("?sbColorOnPrimary", false)),
        BackgroundStyle(
            GalleroColor(
                "#00000000", false
            ), GalleroColor("?sbColorSurfaceLow", false), 0.0
        )
    ),

    /**
     * The configuration of the cameraPermissionScreen.
     */
    public var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        statusBarMode = StatusBarMode.DARK,
        background = GalleroColor("?sbColorSurface", false),
        iconBackground = GalleroColor("?sbColorOutline", false),
        icon = IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
        enableCameraButton = ButtonConfiguration(
            true,
            "?cameraPermissionEnableCameraButton",
            "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            BackgroundStyle(
                GalleroColor("?sbColorPrimary", false),
                GalleroColor("?sbColorPrimary", false),
                0.0
            ),
            ForegroundStyle(
                false, GalleroColor("?sbColorOnPrimary", false), false
            )
        ),
        closeButton = ButtonConfiguration(
            true,
            "?cameraPermissionCloseButton",
            "?accessibilityDescriptionCameraPermissionCloseButton",
            BackgroundStyle(
                GalleroColor(
                    "#00000000", false
                ), GalleroColor("#00000000", false), 0.0
            ),
            ForegroundStyle(
                false, GalleroColor("?sbColorPrimary", false), false
            )
        ),
        enableCameraTitle = StyledText(text = "?cameraPermissionEnableCameraTitle", color = GalleroColor("?sbColorOnSurface", false)),
        enableCameraExplanation = StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
    ),


    /**
     * The configuration of the cameraConfiguration.
     */
    public var cameraConfiguration: CameraConfiguration = CameraConfiguration(),


    /**
     * The configuration of the barcodeScannerConfiguration.
     */
    public var scannerConfiguration: BarcodeScannerConfiguration = BarcodeScannerConfiguration(),

    /**
     * The configuration of the useCase.
     */
    public var useCase: BarcodeUseCase = SingleScanningMode(),

    /**
     * The configuration of the sound.
     */
    public var sound: Sound = Sound(true, SoundType.MODERN_BEEP),

    /**
     * The configuration of the vibration.
     */
    public var vibration: Vibration = Vibration(true),

    /**
     * The configuration of the timeouts.
     */
    public var timeouts: Timeouts = Timeouts(0, 0),

    /**
     * Determines whether the screen is kept on during the use of the scanner screen.
     */
    public var keepScreenOn: Boolean = true

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeScannerScreenConfiguration> = Creator()

        @JvmStatic
        public fun default(): BarcodeScannerScreenConfiguration {
            // Kotlin evaluates default arguments on every call, so each call returns a fresh
            // instance with fresh nested defaults, and a caller that mutates its result does not
            // affect instances handed to other callers.
            return BarcodeScannerScreenConfiguration()
        }

    }

    /**
     * Reads the fields in the same order as [writeToParcel] writes them.
     */
    public class Creator : Parcelable.Creator<BarcodeScannerScreenConfiguration> {
        /**
         * Rebuilds the configuration by reading seventeen values in the order writeToParcel wrote
         * them; reading one value out of turn would make every later read interpret the wrong
         * bytes.
         */
        override fun createFromParcel(parcel: Parcel): BarcodeScannerScreenConfiguration {
            // readString gives null when a null string was written, and the !! turns that into a
            // NullPointerException instead of letting an incomplete object through.
            val version = parcel.readString()!!
            val screen = parcel.readString()!!
            // readParcelable first reads the class name that writeParcelable stored ahead of the
            // object, then loads that class through this class's loader, so the concrete runtime
            // type comes back rather than only the declared one.
            val palette =
                parcel.readParcelable<Palette>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            // localization was written by calling its own writeToParcel directly, with no
            // class-name header, so it has to be read straight through
            // BarcodeTextLocalization.CREATOR rather than through readParcelable.
            val localization = BarcodeTextLocalization.CREATOR.createFromParcel(parcel)!!
            val backgroundColor =
                parcel.readParcelable<GalleroColor>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val topBar =
                parcel.readParcelable<TopBarConfiguration>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val actionBar =
                parcel.readParcelable<ActionBarConfiguration>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val viewFinderConfiguration =
                parcel.readParcelable<ViewFinderConfiguration>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val userGuidance =
                parcel.readParcelable<UserGuidanceConfiguration>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val cameraPermissionScreen =
                parcel.readParcelable<CameraPermissionScreen>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val cameraConfiguration =
                parcel.readParcelable<CameraConfiguration>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            // Like localization, scannerConfiguration is stored without a class-name header;
            // parcelableCreator looks up the CREATOR of BarcodeScannerConfiguration and reads its
            // fields directly from the current position.
            val scannerConfiguration =
                parcelableCreator<BarcodeScannerConfiguration>().createFromParcel(parcel)!!
            // Because the runtime class name comes before the data, this restores whichever
            // BarcodeUseCase subtype was written, for example SingleScanningMode, instead of the
            // declared type.
            val useCase =
                parcel.readParcelable<BarcodeUseCase>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val sound =
                parcel.readParcelable<Sound>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val vibration =
                parcel.readParcelable<Vibration>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            val timeouts =
                parcel.readParcelable<Timeouts>(BarcodeScannerScreenConfiguration::class.java.getClassLoader())!!
            // The flag travels as an int: writeToParcel stores 1 or 0, and here any non-zero value
            // reads back as true.
            val keepScreenOn = parcel.readInt() != 0
            // Arguments are passed by position, so they must follow the primary constructor's
            // parameter order; viewFinderConfiguration and cameraPermissionScreen fill the
            // viewFinder and cameraPermission parameters.
            return BarcodeScannerScreenConfiguration(
                version,
                screen,
                palette,
                localization,
                backgroundColor,
                topBar,
                actionBar,
                viewFinderConfiguration,
                userGuidance,
                cameraPermissionScreen,
                cameraConfiguration,
                scannerConfiguration,
                useCase,
                sound,
                vibration,
                timeouts,
                keepScreenOn
            )
        }

        override fun newArray(size: Int): Array<BarcodeScannerScreenConfiguration?> {
            // Gives the framework an array of the requested size with every slot null; a size of 0
            // yields an empty array.
            return arrayOfNulls<BarcodeScannerScreenConfiguration>(size)
        }
    }

    // Converts the JSON object with JsonMapConverter.toMap and passes the map to the map
    // constructor, so the JSON path follows the same key and default rules as a map built by hand.
    @Throws(JSONException::class)
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Looks up each of the seventeen keys on its own. A missing key falls back to the same default
    // the primary constructor uses. A present key is cast to its expected type (a String, a
    // Boolean or a nested Map), and a present key holding null or a value of the wrong type throws
    // during the cast instead of falling back. Keys other than these are ignored, so
    // {"keepScreenOn": false} gives all defaults except keepScreenOn. The defaults here are a
    // second copy of the primary constructor's, so a changed default must be changed in both
    // places.
    public constructor(source: Map<String, Any?>) : this(
        version = if (source.containsKey("version")) source["version"] as String else "1.0",
        screen = if (source.containsKey("screen")) source["screen"] as String else "BarcodeScanner",

        palette = if (source.containsKey("palette")) Palette(source["palette"] as Map<String, Any?>) else Palette(
            GalleroColor("#C8193C", false),
            GalleroColor("#F5F5F5", false),
            GalleroColor("#FF3737", false),
            GalleroColor("#4EFFB4", false),
            GalleroColor("#FFCE5C", false),
            GalleroColor("#FFEDEE", false),
            GalleroColor("#F5F5F5", false),
            GalleroColor("#FFFFFF", false),
            GalleroColor("#C8193C", false),
            GalleroColor("#FFFFFF", false),
            GalleroColor("#EFEFEF", false),
            GalleroColor("#707070", false),
            GalleroColor("#000000", false),
            GalleroColor("#00000026", false),
            GalleroColor("#0000007A", false),
            GalleroColor("#000000A3", false)
        ),
        localization = if (source.containsKey("localization")) BarcodeTextLocalization(source["localization"] as Map<String, Any?>) else BarcodeTextLocalization(),
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor(
            "?sbColorSurfaceLow", false
        ),
        topBar = if (source.containsKey("topBar")) TopBarConfiguration(source["topBar"] as Map<String, Any?>) else TopBarConfiguration(
            title = StyledText(text = "?topBarTitle", color = GalleroColor("?sbColorOnPrimary", false)),
            mode = TopBarMode.SOLID,
            statusBarMode = StatusBarMode.LIGHT,
            backgroundColor = GalleroColor("?sbColorPrimary", false),
            cancelButton = ButtonConfiguration(
                true,
                "?topBarCancelButton",
                "?accessibilityDescriptionCancelButton",
                BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
            )
        ),


        actionBar = if (source.containsKey("actionBar")) ActionBarConfiguration(source["actionBar"] as Map<String, Any?>) else ActionBarConfiguration(
            flashButton = RoundButton(
                true,
                "?accessibilityDescriptionFlashButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorWarning", false),
                GalleroColor("#1C1B1F", false)
            ),
            zoomButton = RoundButton(
                true,
                "?accessibilityDescriptionZoomButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false)
            ),
            flipCameraButton = RoundButton(
                true,
                "?accessibilityDescriptionFlipCameraButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorWarning", false),
                GalleroColor("#1C1B1F", false)
            )
        ),

        viewFinder = if (source.containsKey("viewFinder")) ViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>) else ViewFinderConfiguration(
            style = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0, 10.0),
            overlayColor = GalleroColor("?sbColorSurfaceLow", false),
            aspectRatio = AspectRatio(1.0, 1.0),
            visible = true
        ),
        userGuidance = if (source.containsKey("userGuidance")) UserGuidanceConfiguration(source["userGuidance"] as Map<String, Any?>) else UserGuidanceConfiguration(
            true,
            StyledText(text = "?userGuidance", color = GalleroColor("?sbColorOnPrimary", false)),
            BackgroundStyle(
                GalleroColor(
                    "#00000000", false
                ), GalleroColor("?sbColorSurfaceLow", false), 0.0
            )
        ),
        cameraPermission = if (source.containsKey("cameraPermission")) CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>) else CameraPermissionScreen(
            statusBarMode = StatusBarMode.DARK,
            background = GalleroColor("?sbColorSurface", false),
            iconBackground = GalleroColor("?sbColorOutline", false),
            icon = IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
            enableCameraButton = ButtonConfiguration(
                true,
                "?cameraPermissionEnableCameraButton",
                "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                BackgroundStyle(
                    GalleroColor("?sbColorPrimary", false),
                    GalleroColor("?sbColorPrimary", false),
                    0.0
                ),
                ForegroundStyle(
                    false, GalleroColor("?sbColorOnPrimary", false), false
                )
            ),
            closeButton = ButtonConfiguration(
                true,
                "?cameraPermissionCloseButton",
                "?accessibilityDescriptionCameraPermissionCloseButton",
                BackgroundStyle(
                    GalleroColor(
                        "#00000000", false
                    ), GalleroColor("#00000000", false), 0.0
                ),
                ForegroundStyle(
                    false, GalleroColor("?sbColorPrimary", false), false
                )
            ),
            enableCameraTitle = StyledText(text = "?cameraPermissionEnableCameraTitle", color = GalleroColor("?sbColorOnSurface", false)),
            enableCameraExplanation = StyledText(
                text = "?cameraPermissionEnableCameraExplanation",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            ),
        ),

        cameraConfiguration = if (source.containsKey("cameraConfiguration")) CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>) else CameraConfiguration(),
        scannerConfiguration = if (source.containsKey("scannerConfiguration")) BarcodeScannerConfiguration(source["scannerConfiguration"] as Map<String, Any?>) else BarcodeScannerConfiguration(),
        useCase = if (source.containsKey("useCase")) BarcodeUseCase(source["useCase"] as Map<String, Any?>) else SingleScanningMode(),
        sound = if (source.containsKey("sound")) Sound(source["sound"] as Map<String, Any?>) else Sound(true, SoundType.MODERN_BEEP),
        vibration = if (source.containsKey("vibration")) Vibration(source["vibration"] as Map<String, Any?>) else Vibration(true),
        timeouts = if (source.containsKey("timeouts")) Timeouts(source["timeouts"] as Map<String, Any?>) else Timeouts(0, 0),
        keepScreenOn = if (source.containsKey("keepScreenOn")) source["keepScreenOn"] as Boolean else true
    )


    // Builds a separate instance field by field: the version and screen strings and the
    // keepScreenOn flag are copied as values, and each nested setting is replaced by the result of
    // its own clone(). A data class copy() would instead pass the same nested references on to the
    // new instance.
    public fun clone(): BarcodeScannerScreenConfiguration {
        // backgroundColor is not cloned; it is rebuilt from its value through the one-argument
        // GalleroColor constructor.
        return BarcodeScannerScreenConfiguration(
            version = version,
            screen = screen,
            palette = palette.clone(),
            localization = localization.clone(),
            backgroundColor = GalleroColor(backgroundColor.value),
            topBar = topBar.clone(),
            actionBar = actionBar.clone(),
            viewFinder = viewFinder.clone(),
            userGuidance = userGuidance.clone(),
            cameraPermission = cameraPermission.clone(),
            cameraConfiguration = cameraConfiguration.clone(),
            scannerConfiguration = scannerConfiguration.clone(),
            useCase = useCase.clone(),
            sound = sound.clone(),
            vibration = vibration.clone(),
            timeouts = timeouts.clone(),
            keepScreenOn = keepScreenOn
        )
    }

    // Writes all seventeen settings under the same keys the map constructor reads, and passes
    // config down to each nested setting that accepts one; a JSONException thrown by put or by a
    // nested toJson reaches the caller.
    @Throws(JSONException::class)
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        // version and screen are written as plain strings, the form that the map constructor casts
        // them back to with as String.
        json.put("version", version)
        json.put("screen", screen)
        json.put("palette", palette.toJson(config))
        json.put("localization", localization.toJson(config))
        // GalleroColor.toJson takes no configuration, so config does not reach this field.
        json.put("backgroundColor", backgroundColor.toJson())
        json.put("topBar", topBar.toJson(config))
        json.put("actionBar", actionBar.toJson(config))
        json.put("viewFinder", viewFinder.toJson(config))
        json.put("userGuidance", userGuidance.toJson(config))
        json.put("cameraPermission", cameraPermission.toJson(config))
        json.put("cameraConfiguration", cameraConfiguration.toJson(config))
        json.put("scannerConfiguration", scannerConfiguration.toJson(config))
        json.put("useCase", useCase.toJson(config))
        json.put("sound", sound.toJson(config))
        json.put("vibration", vibration.toJson(config))
        json.put("timeouts", timeouts.toJson(config))
        // keepScreenOn is stored as a JSON boolean, which matches the Boolean cast in the map
        // constructor.
        json.put("keepScreenOn", keepScreenOn)
        return json
    }

    override fun describeContents(): Int {
        // Returning 0 tells the framework that the flattened form contains no special objects such
        // as file descriptors.
        return 0
    }

    // Writes the fields in exactly the order Creator.createFromParcel reads them; adding, removing
    // or reordering a field needs the same change on the reading side, or every later read lands
    // on the wrong data.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // version and screen are non-null Strings, which the reader relies on when it applies !!
        // to readString.
        out.writeString(this.version)
        out.writeString(this.screen)
        // writeParcelable stores the runtime class name ahead of the object's own data, and
        // readParcelable uses that name to choose the class to rebuild.
        out.writeParcelable(this.palette, flags)
        // Written with no class-name header, to match the direct CREATOR read on the reading side;
        // switching this call to writeParcelable would need readParcelable there as well.
        this.localization.writeToParcel(out, flags)
        out.writeParcelable(this.backgroundColor, flags)
        out.writeParcelable(this.topBar, flags)
        out.writeParcelable(this.actionBar, flags)
        out.writeParcelable(this.viewFinder, flags)
        out.writeParcelable(this.userGuidance, flags)
        out.writeParcelable(this.cameraPermission, flags)
        out.writeParcelable(this.cameraConfiguration, flags)
        // Like localization, this writes only the object's own fields, and the reader uses
        // parcelableCreator to read them back.
        this.scannerConfiguration.writeToParcel(out, flags)
        // The class name stored here is what lets the reader restore the concrete use case
        // subtype.
        out.writeParcelable(this.useCase, flags)
        out.writeParcelable(this.sound, flags)
        out.writeParcelable(this.vibration, flags)
        out.writeParcelable(this.timeouts, flags)
        // The Boolean is stored as 1 or 0 so that the reader can test for a non-zero value.
        out.writeInt(if (this.keepScreenOn) 1 else 0)
    }

}
