/*
 * Holds the settings for a barcode scanning mode that handles one barcode at a time: an optional
 * confirmation sheet with title, subtitle, submit and cancel buttons, the barcode info mapping
 * sheet, and an AR overlay. An instance comes from the primary constructor's defaults, from a
 * key/value map or JSONObject, or from a Parcel. It goes back out through toJson or writeToParcel.
 * toJson writes the same keys the map constructor reads, so JSON output can be read back through
 * the JSONObject constructor. writeToParcel and Creator.createFromParcel must handle the fields in
 * the same order. clone copies the object together with its nested parts.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 * All properties are mutable vars whose defaults build fresh nested objects for each instance. The
 * default values here are repeated in the map constructor's fallbacks, so a changed default must
 * be changed in both places or the two ways of construction will give different results.
 */
@Stable
@ApiModel
data class SingleScanningMode(
    var confirmationSheetEnabled: Boolean = false,
    var barcodeImageVisible: Boolean = true,
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var barcodeTitle: StyledText = StyledText(
        text = "BARCODE_TITLE", color = GalleroColor("?sbColorOnSurface", false)
    ),
    var barcodeSubtitle: StyledText = StyledText(
        text = "BARCODE_SUBTITLE", color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),
    var submitButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "?sheetSubmitButton",
        background = BackgroundStyle(
            strokeColor = GalleroColor("?sbColorPrimary", false),
            fillColor = GalleroColor("?sbColorPrimary", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            iconVisible = true, color = GalleroColor("?sbColorOnPrimary", false)
        )
    ),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "?singleModeConfirmationCancelButton",
        background = BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            iconVisible = false, color = GalleroColor("?sbColorPrimary", false)
        )
    ),
    var barcodeInfoMapping: BarcodeInfoMapping =
        BarcodeInfoMapping(
            sheetColor = GalleroColor("?sbColorSurface", false),
            dividerColor = GalleroColor("?sbColorOutline", false),
            modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
            loadingMessage = StyledText(
                text = "?barcodeInfoMappingLoadingMessage",
                color = GalleroColor("?sbColorPrimary", false)
            ),
            errorState = BarcodeItemErrorState(
                title = StyledText(
                    text = "?barcodeInfoMappingErrorStateTitle",
                    color = GalleroColor("?sbColorOnSurface", false)
                ),
                subtitle = StyledText(
                    text = "?barcodeInfoMappingErrorStateSubtitle",
                    color = GalleroColor(
                        "?sbColorOnSurfaceVariant",
                        false
                    )
                ),
                retryButton = ButtonConfiguration(
                    visible = true,
                    text = "?barcodeInfoMappingErrorStateRetryButton",
                    background = BackgroundStyle(
                        GalleroColor("?sbColorPrimary", false),
                        GalleroColor("?sbColorPrimary", false),
                        1.0
                    ),
                    foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false))
                ),
                cancelButton = ButtonConfiguration(
                    text = "?barcodeInfoMappingErrorStateCancelButton",
                    background = BackgroundStyle(
                        GalleroColor("#00000000", false),
                        GalleroColor("#00000000", false),
                        1.0
                    ),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false))
                )
            )
        ),
    var arOverlay: ArOverlayGeneralConfiguration = ArOverlayGeneralConfiguration(
        visible = false,
        counterBadge = BadgeStyle(
            true,
            BackgroundStyle(
                GalleroColor("#000000FF", false),
                GalleroColor("?sbColorPositive", false),
                0.0
            ),
            GalleroColor("?sbColorOnSurface", false)
        ),
        automaticSelectionEnabled = false,
        barcodeItemInfoPosition = BarcodeItemInfoPosition.BELOW,
        polygon = ArOverlayPolygonConfiguration(
            true,
            PolygonStyle(
                GalleroColor("?sbColorSurface", false),
                GalleroColor("#00000000", false),
                3.0,
                5.0
            ),
            PolygonStyle(
                GalleroColor("?sbColorPositive", false),
                GalleroColor("#00000000", false),
                strokeWidth = 3.0,
                cornerRadius = 5.0
            )
        ),
        barcodeItemConfiguration = BarcodeItemConfiguration(
            imageVisible = true,
            titleSelected = StyledText(
                text = "BARCODE_TITLE", color = GalleroColor(
                    "?sbColorOnSurface",
                    false
                )
            ),
            subtitleSelected = StyledText(
                text = "BARCODE_SUBTITLE",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            ),
            titleDeselected = StyledText(
                text = "BARCODE_TITLE", color = GalleroColor(
                    "?sbColorOnSurface", false
                )
            ),
            subtitleDeselected = StyledText(
                visible = true,
                text = "BARCODE_SUBTITLE",
                color = GalleroColor(
                    "?sbColorOnSurfaceVariant",
                    false
                ),
                useShadow = false
            ),
            backgroundSelected = PolygonStyle(
                GalleroColor(
                    "?sbColorPositive",
                    false
                ), GalleroColor("?sbColorPositive", false), 1.0, 5.0
            ),
            backgroundDeselected = PolygonStyle(
                GalleroColor(
                    "?sbColorSurface",
                    false
                ), GalleroColor("?sbColorSurface", false), 1.0, 5.0
            )
        )
    )
) : BarcodeUseCase(),
    Parcelable {
    // Type tag that toJson writes under "_type" as its first key. The map constructor never reads
    // that key back, so an incoming "_type" entry is ignored.
    override val _type: String = "SingleScanningMode"

    // Builds an instance from a decoded key/value map, one property at a time. A key that is
    // absent falls back to the same default as the primary constructor. A key that is present is
    // cast without checks, so a null or wrongly typed value throws instead of falling back. For
    // example, {"confirmationSheetEnabled": true} gives confirmationSheetEnabled true and leaves
    // every other property at its default, such as barcodeImageVisible true.
    // {"barcodeImageVisible": null} fails at the cast because the key exists. Colour keys must
    // hold a String, which is wrapped as GalleroColor(value, false). Nested style keys must hold a
    // Map, which is handed to that type's own map constructor.
    constructor(source: Map<String, Any?>) : this(
        confirmationSheetEnabled = if (source.containsKey("confirmationSheetEnabled")) source["confirmationSheetEnabled"] as Boolean else false,
        barcodeImageVisible = if (source.containsKey("barcodeImageVisible")) source["barcodeImageVisible"] as Boolean else true,
        sheetColor = if (source.containsKey("sheetColor")) GalleroColor(source["sheetColor"] as String, false) else GalleroColor(
            "?sbColorSurface",
            false
        ),
        dividerColor = if (source.containsKey("dividerColor")) GalleroColor(
            source["dividerColor"] as String,
            false
        ) else GalleroColor("?sbColorOutline", false),
        modalOverlayColor = if (source.containsKey("modalOverlayColor")) GalleroColor(
            source["modalOverlayColor"] as String,
            false
        ) else GalleroColor("?sbColorModalOverlay", false),
        barcodeTitle = if (source.containsKey("barcodeTitle")) StyledText(source["barcodeTitle"] as Map<String, Any?>) else StyledText(
            text = "BARCODE_TITLE",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        barcodeSubtitle = if (source.containsKey("barcodeSubtitle")) StyledText(source["barcodeSubtitle"] as Map<String, Any?>) else StyledText(
            text = "BARCODE_SUBTITLE",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        submitButton = if (source.containsKey("submitButton")) ButtonConfiguration(source["submitButton"] as Map<String, Any?>) else ButtonConfiguration(
            visible = true,
            text = "?sheetSubmitButton",
            background = BackgroundStyle(
                GalleroColor("?sbColorPrimary", false),
                GalleroColor("?sbColorPrimary", false),
                1.0
            ),
            foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false))
        ),
        cancelButton = if (source.containsKey("cancelButton")) ButtonConfiguration(source["cancelButton"] as Map<String, Any?>) else ButtonConfiguration(
            visible = true,
            text = "?singleModeConfirmationCancelButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                1.0
            ),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false))
        ),
        barcodeInfoMapping = if (source.containsKey("barcodeInfoMapping")) BarcodeInfoMapping(source["barcodeInfoMapping"] as Map<String, Any?>) else BarcodeInfoMapping(
            sheetColor = GalleroColor("?sbColorSurface", false),
            dividerColor = GalleroColor("?sbColorOutline", false),
            modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
            loadingMessage = StyledText(
                text = "?barcodeInfoMappingLoadingMessage",
                color = GalleroColor("?sbColorPrimary", false)
            ),
            errorState = BarcodeItemErrorState(
                title = StyledText(
                    text = "?barcodeInfoMappingErrorStateTitle",
                    color = GalleroColor("?sbColorOnSurface", false)
                ),
                subtitle = StyledText(
                    text = "?barcodeInfoMappingErrorStateSubtitle",
                    color = GalleroColor(
                        "?sbColorOnSurfaceVariant",
                        false
                    )
                ),
                retryButton = ButtonConfiguration(
                    visible = true,
                    text = "?barcodeInfoMappingErrorStateRetryButton",
                    background = BackgroundStyle(
                        GalleroColor("?sbColorPrimary", false),
                        GalleroColor("?sbColorPrimary", false),
                        1.0
                    ),
                    foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false))
                ),
                cancelButton = ButtonConfiguration(
                    text = "?barcodeInfoMappingErrorStateCancelButton",
                    background = BackgroundStyle(
                        GalleroColor("#00000000", false),
                        GalleroColor("#00000000", false),
                        1.0
                    ),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false))
                )
            )
        ),
        arOverlay = if (source.containsKey("arOverlay")) ArOverlayGeneralConfiguration(source["arOverlay"] as Map<String, Any?>) else ArOverlayGeneralConfiguration(
            visible = false,
            counterBadge = BadgeStyle(
                true,
                BackgroundStyle(
                    GalleroColor("#000000FF", false),
                    GalleroColor("?sbColorPositive", false),
                    0.0
                ),
                GalleroColor("?sbColorOnSurface", false)
            ),
            automaticSelectionEnabled = false,
            barcodeItemInfoPosition = BarcodeItemInfoPosition.BELOW,
            polygon = ArOverlayPolygonConfiguration(
                true,
                PolygonStyle(
                    GalleroColor("?sbColorSurface", false),
                    GalleroColor("#00000000", false),
                    3.0,
                    5.0
                ),
                PolygonStyle(
                    GalleroColor("?sbColorPositive", false),
                    GalleroColor("#00000000", false),
                    strokeWidth = 3.0,
                    cornerRadius = 5.0
                )
            ),
            barcodeItemConfiguration = BarcodeItemConfiguration(
                imageVisible = true,
                titleSelected = StyledText(
                    text = "BARCODE_TITLE", color = GalleroColor(
                        "?sbColorOnSurface",
                        false
                    )
                ),
                subtitleSelected = StyledText(
                    text = "BARCODE_SUBTITLE",
                    color = GalleroColor("?sbColorOnSurfaceVariant", false)
                ),
                titleDeselected = StyledText(
                    text = "BARCODE_TITLE", color = GalleroColor(
                        "?sbColorOnSurface", false
                    )
                ),
                subtitleDeselected = StyledText(
                    visible = true,
                    text = "BARCODE_SUBTITLE",
                    color = GalleroColor(
                        "?sbColorOnSurfaceVariant",
                        false
                    ),
                    useShadow = false
                ),
                backgroundSelected = PolygonStyle(
                    GalleroColor(
                        "?sbColorPositive",
                        false
                    ), GalleroColor("?sbColorPositive", false), 1.0, 5.0
                ),
                backgroundDeselected = PolygonStyle(
                    GalleroColor(
                        "?sbColorSurface",
                        false
                    ), GalleroColor("?sbColorSurface", false), 1.0, 5.0
                )
            )
        )
    )

    // Starts with copy(), which copies every property but shares nested objects with the original.
    // It then replaces each nested object with a clone or a newly built GalleroColor, so changes
    // to the result's nested styles do not reach this instance. The two Booleans need no extra
    // step because copy() already copies them by value. The colours are rebuilt from their value
    // through GalleroColor's one-argument constructor, not cloned.
    override fun clone(): SingleScanningMode = copy(
        sheetColor = GalleroColor(sheetColor.value),
        dividerColor = GalleroColor(dividerColor.value),
        modalOverlayColor = GalleroColor(modalOverlayColor.value),
        barcodeTitle = barcodeTitle.clone(),
        barcodeSubtitle = barcodeSubtitle.clone(),
        submitButton = submitButton.clone(),
        cancelButton = cancelButton.clone(),
        barcodeInfoMapping = barcodeInfoMapping.clone(),
        arOverlay = arOverlay.clone()
    )

    // Writes the settings to a new JSONObject, using the same key names the map constructor looks
    // up, so passing the result to the JSONObject constructor reads it back. The config argument
    // goes to every nested style's toJson, while the three colours are written through toJson with
    // no arguments.
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val result = JSONObject()
        // Written first, so readers that branch on "_type" find this tag alongside the field keys.
        result.put("_type", _type)
        // The two Booleans are stored as plain JSON booleans, which matches the "as Boolean" casts
        // in the map constructor.
        result.put("confirmationSheetEnabled", confirmationSheetEnabled)
        result.put("barcodeImageVisible", barcodeImageVisible)
        result.put("sheetColor", sheetColor.toJson())
        result.put("dividerColor", dividerColor.toJson())
        result.put("modalOverlayColor", modalOverlayColor.toJson())
        result.put("barcodeTitle", barcodeTitle.toJson(config))
        result.put("barcodeSubtitle", barcodeSubtitle.toJson(config))
        result.put("submitButton", submitButton.toJson(config))
        result.put("cancelButton", cancelButton.toJson(config))
        // Nested objects are written as their own JSON objects. The map constructor casts each one
        // back to Map<String, Any?>, which relies on JsonMapConverter.toMap turning nested
        // JSONObjects into maps.
        result.put("barcodeInfoMapping", barcodeInfoMapping.toJson(config))
        result.put("arOverlay", arOverlay.toJson(config))
        return result
    }

    // Turns the JSONObject into a map through JsonMapConverter and then reuses the map
    // constructor, so JSON input gets the same fallback and cast rules as map input.
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Holds the static members the Android Parcelable machinery and the default factory need.
    companion object {
        // @JvmField makes CREATOR a public static field on SingleScanningMode, which is where
        // Android's Parcel reading code looks for the creator of a Parcelable class.
        @JvmField
        val CREATOR: Parcelable.Creator<SingleScanningMode> = Creator()

        // Returns an instance built only from the primary constructor's defaults. Each call gives
        // a new object with its own nested styles.
        @DefaultFactory
        fun default_(): SingleScanningMode = SingleScanningMode()
    }

    // Reads a SingleScanningMode back from a Parcel. It must consume values in exactly the order
    // writeToParcel produced them.
    class Creator : Parcelable.Creator<SingleScanningMode> {
        /**
         * Each field is read in the position writeToParcel wrote it. Reading out of order would
         * pass the wrong values to the wrong properties or fail partway through the parcel.
         */
        override fun createFromParcel(parcel: Parcel): SingleScanningMode {
            // The Booleans were written as ints, so any value other than 0 counts as true. The
            // next seven fields use readParcelable with this class's class loader, which matches
            // writeParcelable. The !! throws if a null comes back. barcodeInfoMapping and
            // arOverlay were written inline without a class header, so they are read straight from
            // their own creators: BarcodeInfoMapping.CREATOR, and the creator that
            // kotlinx.parcelize's parcelableCreator finds for ArOverlayGeneralConfiguration.
            return SingleScanningMode(
                confirmationSheetEnabled = parcel.readInt() != 0,
                barcodeImageVisible = parcel.readInt() != 0,
                sheetColor = parcel.readParcelable(SingleScanningMode::class.java.classLoader)!!,
                dividerColor = parcel.readParcelable(SingleScanningMode::class.java.classLoader)!!,
                modalOverlayColor = parcel.readParcelable(SingleScanningMode::class.java.classLoader)!!,
                barcodeTitle = parcel.readParcelable(SingleScanningMode::class.java.classLoader)!!,
                barcodeSubtitle = parcel.readParcelable(SingleScanningMode::class.java.classLoader)!!,
                submitButton = parcel.readParcelable(SingleScanningMode::class.java.classLoader)!!,
                cancelButton = parcel.readParcelable(SingleScanningMode::class.java.classLoader)!!,
                barcodeInfoMapping = BarcodeInfoMapping.CREATOR.createFromParcel(parcel),
                arOverlay = parcelableCreator<ArOverlayGeneralConfiguration>().createFromParcel(parcel)
            )
        }

        /**
         * Required by Parcelable.Creator. It returns a typed array of the requested size with
         * every slot null, which the framework fills in itself.
         */
        override fun newArray(size: Int): Array<SingleScanningMode?> {
            return arrayOfNulls(size)
        }
    }

    // Returns 0, meaning no special content such as file descriptors is flagged for this object's
    // parcel data.
    override fun describeContents(): Int {
        return 0
    }

    // Writes the fields in a fixed order that createFromParcel depends on. Adding, removing or
    // reordering a field here needs the same change in Creator.createFromParcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A Boolean is written as the int 1 or 0. The reader turns any non-zero int back into
        // true.
        parcel.writeInt(if (confirmationSheetEnabled) 1 else 0)
        parcel.writeInt(if (barcodeImageVisible) 1 else 0)
        // writeParcelable also records the object's class so that readParcelable can find the
        // matching creator on the read side.
        parcel.writeParcelable(sheetColor, flags)
        parcel.writeParcelable(dividerColor, flags)
        parcel.writeParcelable(modalOverlayColor, flags)
        parcel.writeParcelable(barcodeTitle, flags)
        parcel.writeParcelable(barcodeSubtitle, flags)
        parcel.writeParcelable(submitButton, flags)
        parcel.writeParcelable(cancelButton, flags)
        // Written inline through the nested object's own writeToParcel, with no class header or
        // null marker. The read side must therefore call that type's creator directly at this
        // exact position instead of using readParcelable.
        barcodeInfoMapping.writeToParcel(parcel, flags)
        // Last field in the parcel. It is also written inline and read back through the creator
        // that parcelableCreator finds for ArOverlayGeneralConfiguration.
        arOverlay.writeToParcel(parcel, flags)
    }
}
