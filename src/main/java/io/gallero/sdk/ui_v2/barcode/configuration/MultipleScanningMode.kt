/*
 * Holds the settings for a scanning use case that collects several barcodes. It has a repeat
 * delay, a flag for empty submission, a scanning mode enum, and five nested style configurations:
 * the sheet, the sheet content, the manual count edit dialog, the barcode info mapping view and
 * the AR overlay. An instance comes from the primary constructor's defaults, from a string-keyed
 * map, or from a JSONObject that is first turned into such a map. When a key is missing from the
 * map, the same default as in the primary constructor is used. toJson writes the values back out
 * with a type tag, and clone copies the nested configurations through their own clone methods.
 * writeToParcel and CREATOR move an instance across Android parcels in one fixed field order.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.BadgedButton
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * The configuration for the barcode scanning multiple scanning mode use case.
 *
 * @property countingRepeatDelay The delay before the same barcode can be counted again. Default value: `1000`
 * @property allowEmptySubmission Whether submission of empty barcode array shall be allowed. Default value: `false`
 * @property mode The multiple barcode scanning mode. Default value: `COUNTING`
 * @property sheet Specifies the configuration of the sheet view.
 * @property sheetContent Specifies the configuration of the sheet content.
 * @property manualCountEditDialog Configuration of the dialog for manual count editing.
 * @property barcodeInfoMapping Configuration of the barcode info mapping view.
 * @property arOverlay The configuration of the AR overlay.
 *
 */
@Stable
@ApiModel
data class MultipleScanningMode constructor(
    var countingRepeatDelay: Int = 1_000,
    var allowEmptySubmission: Boolean = false,
    var mode: MultipleBarcodesScanningMode = MultipleBarcodesScanningMode.COUNTING,
    var sheet: Sheet = Sheet(
        SheetMode.COLLAPSED_SHEET,
        CollapsedVisibleHeight.SMALL,
        BadgedButton(
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorPrimary", false),
            true,
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false)
        )
    ),
    var sheetContent: SheetContent = SheetContent(
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorOutline", false),
        true,
        GalleroColor("?sbColorOutline", false),
        GalleroColor("?sbColorPrimary", false),
        StyledText(text = "?multipleModeSheetTitle", color = GalleroColor("?sbColorOnSurface", false)),
        ButtonConfiguration(
            true,
            "?sheetClearAllButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
        ),
        StyledText(true, "BARCODE_TITLE", GalleroColor("?sbColorOnSurface", false), false),
        StyledText(true, "BARCODE_SUBTITLE", GalleroColor("?sbColorOnSurfaceVariant", false), false),
        true,
        ButtonConfiguration(
            true,
            "?sheetSubmitButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
        ),
        ButtonConfiguration(
            true,
            "?sheetStartScanningButton",
            background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        StyledText(true, "?sheetPlaceholderTitle", GalleroColor("?sbColorOnSurface", false), false),
        StyledText(true, "?sheetPlaceholderSubtitle", GalleroColor("?sbColorOnSurfaceVariant", false), false),
        GalleroColor("?sbColorOutline", false),
        IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
        SwipeToDelete(true, GalleroColor("?sbColorNegative", false), GalleroColor("?sbColorOnPrimary", false))
    ),
    var manualCountEditDialog: ManualCountEditDialog = ManualCountEditDialog(
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorOutline", false),
        GalleroColor("?sbColorModalOverlay", false),
        StyledText(text = "?manualCountEditDialogTitle", color = GalleroColor("?sbColorOnSurface", false)),
        StyledText(text = "?manualCountEditDialogInfo", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        ButtonConfiguration(
            true,
            "?manualCountEditDialogUpdateButton",
            background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        ButtonConfiguration(
            true,
            "?manualCountEditDialogCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
        IconStyle(true, GalleroColor("?sbColorOnSurfaceVariant", false))
    ),
    var barcodeInfoMapping: BarcodeInfoMapping = BarcodeInfoMapping(
        sheetColor = GalleroColor("?sbColorSurface", false),
        dividerColor = GalleroColor("?sbColorOutline", false),
        modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
        loadingMessage = StyledText(text = "?barcodeInfoMappingLoadingMessage", color = GalleroColor("?sbColorPrimary", false)),
        errorState = BarcodeItemErrorState(
            StyledText(text = "?barcodeInfoMappingErrorStateTitle", color = GalleroColor("?sbColorOnSurface", false)),
            StyledText(text = "?barcodeInfoMappingErrorStateSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
            ButtonConfiguration(
                true,
                "?barcodeInfoMappingErrorStateRetryButton",
                background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
            ),
            ButtonConfiguration(
                true,
                "?barcodeInfoMappingErrorStateCancelButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
            )
        )
    ),
    var arOverlay: ArOverlayGeneralConfiguration = ArOverlayGeneralConfiguration(
        false,
        BadgeStyle(
            true,
            BackgroundStyle(GalleroColor("#FF000000", false), GalleroColor("?sbColorPositive", false), 0.0),
            GalleroColor("?sbColorOnSurface", false)
        ),
        false,
        BarcodeItemInfoPosition.BELOW,
        ArOverlayPolygonConfiguration(
            true,
            PolygonStyle(GalleroColor("?sbColorSurface", false), GalleroColor("#00000000", false), 3.0, 5.0),
            PolygonStyle(GalleroColor("?sbColorPositive", false), GalleroColor("#00000000", false), 3.0, 5.0)
        ),
        BarcodeItemConfiguration(
            true,
            StyledText(text = "BARCODE_TITLE", color = GalleroColor("?sbColorOnSurface", false)),
            StyledText(true, "BARCODE_SUBTITLE", GalleroColor("?sbColorOnSurfaceVariant", false), false),
            StyledText(true, "BARCODE_TITLE", GalleroColor("?sbColorOnSurface", false), false),
            StyledText(text = "BARCODE_SUBTITLE", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
            PolygonStyle(GalleroColor("?sbColorPositive", false), GalleroColor("?sbColorPositive", false), 1.0, 5.0),
            PolygonStyle(GalleroColor("?sbColorSurface", false), GalleroColor("?sbColorSurface", false), 1.0, 5.0)
        )
    )
) : BarcodeUseCase(), Parcelable {

    // Type tag required by BarcodeUseCase, and the first key toJson writes. Every instance gets
    // the same literal. Neither the map constructor nor the parcel code reads or writes it, so it
    // never travels as data.
    override val _type: String = "MultipleScanningMode"

    // Builds an instance from a string-keyed map, one key at a time. A key is used only if it is
    // present, so a map with only "mode" keeps every other field at its default. A key that is
    // present must hold a value of the expected type: null or a wrong type makes the cast throw.
    // countingRepeatDelay accepts any Number and truncates it, so 2.9 becomes 2. The nested
    // defaults below repeat the primary constructor's defaults, so a change to one set must be
    // made in both places, or map-built and directly built instances will differ.
    constructor(source: Map<String, Any?>) : this(
        countingRepeatDelay = if ("countingRepeatDelay" in source) (source["countingRepeatDelay"] as Number).toInt() else 1_000,
        allowEmptySubmission = if ("allowEmptySubmission" in source) source["allowEmptySubmission"] as Boolean else false,
        mode = if ("mode" in source) MultipleBarcodesScanningMode.fromJson(source["mode"] as String) else MultipleBarcodesScanningMode.COUNTING,
        sheet = if ("sheet" in source) Sheet(source["sheet"] as Map<String, Any?>) else Sheet(
            SheetMode.COLLAPSED_SHEET,
            CollapsedVisibleHeight.SMALL,
            BadgedButton(
                GalleroColor("?sbColorSurface", false),
                GalleroColor("?sbColorPrimary", false),
                true,
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false)
            )
        ),
        sheetContent = if ("sheetContent" in source) SheetContent(source["sheetContent"] as Map<String, Any?>) else SheetContent(
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorOutline", false),
            true,
            GalleroColor("?sbColorOutline", false),
            GalleroColor("?sbColorPrimary", false),
            StyledText(text = "?multipleModeSheetTitle", color = GalleroColor("?sbColorOnSurface", false)),
            ButtonConfiguration(
                true,
                "?sheetClearAllButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
            ),
            StyledText(true, "BARCODE_TITLE", GalleroColor("?sbColorOnSurface", false), false),
            StyledText(true, "BARCODE_SUBTITLE", GalleroColor("?sbColorOnSurfaceVariant", false), false),
            true,
            ButtonConfiguration(
                true,
                "?sheetSubmitButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
            ),
            ButtonConfiguration(
                true,
                "?sheetStartScanningButton",
                background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
            ),
            StyledText(true, "?sheetPlaceholderTitle", GalleroColor("?sbColorOnSurface", false), false),
            StyledText(true, "?sheetPlaceholderSubtitle", GalleroColor("?sbColorOnSurfaceVariant", false), false),
            GalleroColor("?sbColorOutline", false),
            IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
            SwipeToDelete(true, GalleroColor("?sbColorNegative", false), GalleroColor("?sbColorOnPrimary", false))
        ),
        manualCountEditDialog = if ("manualCountEditDialog" in source) ManualCountEditDialog(source["manualCountEditDialog"] as Map<String, Any?>) else ManualCountEditDialog(
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorOutline", false),
            GalleroColor("?sbColorModalOverlay", false),
            StyledText(text = "?manualCountEditDialogTitle", color = GalleroColor("?sbColorOnSurface", false)),
            StyledText(text = "?manualCountEditDialogInfo", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
            ButtonConfiguration(
                true,
                "?manualCountEditDialogUpdateButton",
                background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
            ),
            ButtonConfiguration(
                true,
                "?manualCountEditDialogCancelButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
            ),
            IconStyle(true, GalleroColor("?sbColorOnSurfaceVariant", false))
        ),
        barcodeInfoMapping = if ("barcodeInfoMapping" in source) BarcodeInfoMapping(source["barcodeInfoMapping"] as Map<String, Any?>) else BarcodeInfoMapping(
            sheetColor = GalleroColor("?sbColorSurface", false),
            dividerColor = GalleroColor("?sbColorOutline", false),
            modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
            loadingMessage = StyledText(text = "?barcodeInfoMappingLoadingMessage", color = GalleroColor("?sbColorPrimary", false)),
            errorState = BarcodeItemErrorState(
                StyledText(text = "?barcodeInfoMappingErrorStateTitle", color = GalleroColor("?sbColorOnSurface", false)),
                StyledText(text = "?barcodeInfoMappingErrorStateSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
                ButtonConfiguration(
                    true,
                    "?barcodeInfoMappingErrorStateRetryButton",
                    background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                ButtonConfiguration(
                    true,
                    "?barcodeInfoMappingErrorStateCancelButton",
                    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
                )
            )
        ),
        arOverlay = if ("arOverlay" in source) ArOverlayGeneralConfiguration(source["arOverlay"] as Map<String, Any?>) else ArOverlayGeneralConfiguration(
            false,
            BadgeStyle(
                true,
                BackgroundStyle(GalleroColor("#FF000000", false), GalleroColor("?sbColorPositive", false), 0.0),
                GalleroColor("?sbColorOnSurface", false)
            ),
            false,
            BarcodeItemInfoPosition.BELOW,
            ArOverlayPolygonConfiguration(
                true,
                PolygonStyle(GalleroColor("?sbColorSurface", false), GalleroColor("#00000000", false), 3.0, 5.0),
                PolygonStyle(GalleroColor("?sbColorPositive", false), GalleroColor("#00000000", false), 3.0, 5.0)
            ),
            BarcodeItemConfiguration(
                true,
                StyledText(text = "BARCODE_TITLE", color = GalleroColor("?sbColorOnSurface", false)),
                StyledText(true, "BARCODE_SUBTITLE", GalleroColor("?sbColorOnSurfaceVariant", false), false),
                StyledText(true, "BARCODE_TITLE", GalleroColor("?sbColorOnSurface", false), false),
                StyledText(text = "BARCODE_SUBTITLE", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
                PolygonStyle(GalleroColor("?sbColorPositive", false), GalleroColor("?sbColorPositive", false), 1.0, 5.0),
                PolygonStyle(GalleroColor("?sbColorSurface", false), GalleroColor("?sbColorSurface", false), 1.0, 5.0)
            )
        )
    )

    // Turns the JSONObject into a map and hands it to the map constructor, so JSON input follows
    // the same key checks, casts and defaults. The "_type" key that toJson writes is not read back
    // here.
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    // A data class copy() would share the nested configuration objects, and a change through their
    // mutable fields would then show up in both instances. This clones each nested object instead.
    // The two plain values and the enum are assigned directly.
    override fun clone(): MultipleScanningMode {
        return MultipleScanningMode(
            countingRepeatDelay = countingRepeatDelay,
            allowEmptySubmission = allowEmptySubmission,
            mode = mode,
            sheet = sheet.clone(),
            sheetContent = sheetContent.clone(),
            manualCountEditDialog = manualCountEditDialog.clone(),
            barcodeInfoMapping = barcodeInfoMapping.clone(),
            arOverlay = arOverlay.clone()
        )
    }

    // Builds a new JSONObject on each call and passes the same config down to every nested toJson,
    // so the whole tree is written under one set of options. The key names match those the map
    // constructor looks up.
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("countingRepeatDelay", countingRepeatDelay)
        put("allowEmptySubmission", allowEmptySubmission)
        // The JSON path encodes the mode through its own toJson and reads it back with fromJson.
        // The parcel path uses the enum name and valueOf instead, so the two encodings are
        // separate.
        put("mode", mode.toJson())
        put("sheet", sheet.toJson(config))
        put("sheetContent", sheetContent.toJson(config))
        put("manualCountEditDialog", manualCountEditDialog.toJson(config))
        put("barcodeInfoMapping", barcodeInfoMapping.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
    }

    // Holds the Parcelable creator and the default factory, both reachable from Java as static
    // members.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultipleScanningMode> = object : Parcelable.Creator<MultipleScanningMode> {
            // Reads fields in exactly the order writeToParcel writes them: int, int used as a
            // boolean, enum name, then sheet, sheetContent, manualCountEditDialog,
            // barcodeInfoMapping and arOverlay. Reordering either side shifts every later read
            // onto the wrong bytes.
            override fun createFromParcel(parcel: Parcel): MultipleScanningMode {
                // Sheet and ArOverlayGeneralConfiguration are read through kotlinx.parcelize's
                // parcelableCreator, and the other three through their CREATOR fields. Each must
                // consume exactly what the matching writeToParcel call produced. A null mode
                // string makes the !! throw, and a name that is not a constant of the enum makes
                // valueOf throw IllegalArgumentException. The boolean is any nonzero int, so a
                // written 1 reads back as true and 0 as false.
                return MultipleScanningMode(
                    countingRepeatDelay = parcel.readInt(),
                    allowEmptySubmission = parcel.readInt() != 0,
                    mode = MultipleBarcodesScanningMode.valueOf(parcel.readString()!!),
                    sheet = parcelableCreator<Sheet>().createFromParcel(parcel),
                    sheetContent = SheetContent.CREATOR.createFromParcel(parcel),
                    manualCountEditDialog = ManualCountEditDialog.CREATOR.createFromParcel(parcel),
                    barcodeInfoMapping = BarcodeInfoMapping.CREATOR.createFromParcel(parcel),
                    arOverlay = parcelableCreator<ArOverlayGeneralConfiguration>().createFromParcel(parcel)
                )
            }

            // Part of the Parcelable.Creator contract: returns an array of the given size with
            // every slot null, for the platform to fill.
            override fun newArray(size: Int): Array<MultipleScanningMode?> {
                return arrayOfNulls(size)
            }
        }

        @DefaultFactory
        @JvmStatic
        fun default() = MultipleScanningMode()
    }

    // Returning 0 reports that the flattened form holds no special objects such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Writes the fields in the fixed order that createFromParcel reads them, and passes flags
    // unchanged to every nested configuration. A new field has to be added at the same position on
    // both sides.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The delay is written as a raw int, with no range check, so negative values pass through.
        out.writeInt(countingRepeatDelay)
        // Parcel has no boolean write here, so the flag is stored as 1 or 0. The reader treats any
        // nonzero value as true.
        out.writeInt(if (allowEmptySubmission) 1 else 0)
        // Only the enum constant's name is written. Renaming a constant makes valueOf fail for
        // parcels written under the old name.
        out.writeString(mode.name)
        // Each nested configuration writes itself inline, with no length prefix. The reader
        // therefore has to read exactly the bytes each one wrote, or everything after it is
        // misread.
        sheet.writeToParcel(out, flags)
        sheetContent.writeToParcel(out, flags)
        manualCountEditDialog.writeToParcel(out, flags)
        barcodeInfoMapping.writeToParcel(out, flags)
        // arOverlay is written last, matching the last read in createFromParcel.
        arOverlay.writeToParcel(out, flags)
    }
}
