/*
 * Holds the texts, colors, buttons and swipe-to-delete settings for a sheet that lists barcodes,
 * with an empty-state placeholder and a manual count control. An instance comes from the default
 * constructor, from a string-keyed map, or from a JSONObject that is first turned into a map.
 * toJson writes the fields back out under the same key names the map constructor reads.
 * writeToParcel and Creator.createFromParcel must handle the fields in exactly the same order,
 * because a parcel stores values by position and not by name. All fields are public vars, so a
 * holder of an instance can change it in place; clone builds a separate top-level object.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONException
import org.json.JSONObject

/**
 * Every default below is repeated as the fallback in the map constructor, so a changed default has
 * to be changed in both places or map-built and directly built instances will differ. The default
 * title text keeps a %d placeholder in its text. The clear-all and submit buttons default to the
 * same fully transparent background colors, while the start-scanning button uses primary colors.
 */
@Stable
@ApiModel
data class SheetContent(
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var manualCountChangeEnabled: Boolean = true,
    var manualCountOutlineColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var manualCountChangeColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var title: StyledText = StyledText(
        text = "%d items",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var clearAllButton: ButtonConfiguration = ButtonConfiguration(
        true,
        "Clear all",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            1.0
        ),
        foreground = ForegroundStyle(
            false,
            GalleroColor("?sbColorOnSurface", false),
            false
        )
    ),

    var barcodeItemTitle: StyledText = StyledText(
        true,
        "BARCODE_TITLE",
        GalleroColor("?sbColorOnSurface", false),
        false
    ),

    var barcodeItemSubtitle: StyledText = StyledText(
        text = "BARCODE_SUBTITLE",
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),

    var barcodeItemImageVisible: Boolean = true,

    var submitButton: ButtonConfiguration = ButtonConfiguration(
        true,
        "Submit",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            1.0
        ),
        foreground = ForegroundStyle(
            false,
            GalleroColor("?sbColorOnSurface", false),
            false
        )
    ),

    var startScanningButton: ButtonConfiguration = ButtonConfiguration(
        true,
        "Start scanning",
        background = BackgroundStyle(
            GalleroColor("?sbColorPrimary", false),
            GalleroColor("?sbColorPrimary", false),
            1.0
        ),
        foreground = ForegroundStyle(
            true,
            GalleroColor("?sbColorOnPrimary", false),
            false
        )
    ),
    var placeholderTitle: StyledText = StyledText(
        text = "No barcodes here!",
        color = GalleroColor("?sbColorOnSurface", false)
    ),

    var placeholderSubtitle: StyledText = StyledText(
        text = "The barcode list is currently empty. Close this sheet and scan your items to add them.",
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),

    var placeholderIconBackground: GalleroColor = GalleroColor("?sbColorOutline", false),
    var placeholderIcon: IconStyle = IconStyle(true, GalleroColor("?sbColorOnSurface", false)),

    var swipeToDelete: SwipeToDelete = SwipeToDelete(
        true,
        GalleroColor("?sbColorNegative", false),
        GalleroColor("?sbColorOnPrimary", false)
    )
): Parcelable {

    // Reads each value from the map, falling back to the default when the key is absent.
    constructor(source: Map<String, Any?>) : this(
        sheetColor = if (source.containsKey("sheetColor")) GalleroColor(source["sheetColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        dividerColor = if (source.containsKey("dividerColor")) GalleroColor(source["dividerColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        manualCountChangeEnabled = if (source.containsKey("manualCountChangeEnabled")) source["manualCountChangeEnabled"] as Boolean else true,
        manualCountOutlineColor = if (source.containsKey("manualCountOutlineColor")) GalleroColor(source["manualCountOutlineColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        manualCountChangeColor = if (source.containsKey("manualCountChangeColor")) GalleroColor(source["manualCountChangeColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(text = "%d items", color = GalleroColor("?sbColorOnSurface", false)),
        clearAllButton = if (source.containsKey("clearAllButton")) ButtonConfiguration(source["clearAllButton"] as Map<String, Any?>) else ButtonConfiguration(true, "Clear all", background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0), foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)),
        barcodeItemTitle = if (source.containsKey("barcodeItemTitle")) StyledText(source["barcodeItemTitle"] as Map<String, Any?>) else StyledText(true, "BARCODE_TITLE", GalleroColor("?sbColorOnSurface", false), false),
        barcodeItemSubtitle = if (source.containsKey("barcodeItemSubtitle")) StyledText(source["barcodeItemSubtitle"] as Map<String, Any?>) else StyledText(text = "BARCODE_SUBTITLE", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        barcodeItemImageVisible = if (source.containsKey("barcodeItemImageVisible")) source["barcodeItemImageVisible"] as Boolean else true,
        submitButton = if (source.containsKey("submitButton")) ButtonConfiguration(source["submitButton"] as Map<String, Any?>) else ButtonConfiguration(true, "Submit", background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0), foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)),
        startScanningButton = if (source.containsKey("startScanningButton")) ButtonConfiguration(source["startScanningButton"] as Map<String, Any?>) else ButtonConfiguration(true, "Start scanning", background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0), foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)),
        placeholderTitle = if (source.containsKey("placeholderTitle")) StyledText(source["placeholderTitle"] as Map<String, Any?>) else StyledText(text = "No barcodes here!", color = GalleroColor("?sbColorOnSurface", false)),
        placeholderSubtitle = if (source.containsKey("placeholderSubtitle")) StyledText(source["placeholderSubtitle"] as Map<String, Any?>) else StyledText(text = "The barcode list is currently empty. Close this sheet and scan your items to add them.", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        placeholderIconBackground = if (source.containsKey("placeholderIconBackground")) GalleroColor(source["placeholderIconBackground"] as String, false) else GalleroColor("?sbColorOutline", false),
        placeholderIcon = if (source.containsKey("placeholderIcon")) IconStyle(source["placeholderIcon"] as Map<String, Any?>) else IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
        swipeToDelete = if (source.containsKey("swipeToDelete")) SwipeToDelete(source["swipeToDelete"] as Map<String, Any?>) else SwipeToDelete(true, GalleroColor("?sbColorNegative", false), GalleroColor("?sbColorOnPrimary", false))
    )

    // Delegates to the map constructor after JsonMapConverter.toMap, so a JSON key that is absent
    // takes the same default as an absent map key. Nested objects arrive as maps and are handed to
    // the nested types' own map constructors.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Color fields get new GalleroColor objects built from each stored value, and nested styles
    // and buttons are copied through their own clone methods. The two booleans are copied as
    // values. A reassignment of any field on the copy therefore leaves the original untouched.
    fun clone(): SheetContent = SheetContent(sheetColor = GalleroColor(sheetColor.value), dividerColor = GalleroColor(dividerColor.value), manualCountChangeEnabled = manualCountChangeEnabled, manualCountOutlineColor = GalleroColor(manualCountOutlineColor.value), manualCountChangeColor = GalleroColor(manualCountChangeColor.value), title = title.clone(), clearAllButton = clearAllButton.clone(), barcodeItemTitle = barcodeItemTitle.clone(), barcodeItemSubtitle = barcodeItemSubtitle.clone(), barcodeItemImageVisible = barcodeItemImageVisible, submitButton = submitButton.clone(), startScanningButton = startScanningButton.clone(), placeholderTitle = placeholderTitle.clone(), placeholderSubtitle = placeholderSubtitle.clone(), placeholderIconBackground = GalleroColor(placeholderIconBackground.value), placeholderIcon = placeholderIcon.clone(), swipeToDelete = swipeToDelete.clone())
    // Uses the same key names the map constructor reads, so the result can be passed to the JSON
    // constructor to rebuild an equivalent object. The config is passed to the nested text,
    // button, icon and swipe objects, while the colors are serialized with their own no-argument
    // toJson.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Each put replaces an earlier value under the same key, so the field order below has no
        // effect on the resulting object.
        val json = JSONObject()
        json.put("sheetColor", sheetColor.toJson())
        json.put("dividerColor", dividerColor.toJson())
        // Booleans go in as JSON booleans, which is the type the map constructor's Boolean cast
        // expects when the object is read back.
        json.put("manualCountChangeEnabled", manualCountChangeEnabled)
        json.put("manualCountOutlineColor", manualCountOutlineColor.toJson())
        json.put("manualCountChangeColor", manualCountChangeColor.toJson())
        json.put("title", title.toJson(config))
        json.put("clearAllButton", clearAllButton.toJson(config))
        json.put("barcodeItemTitle", barcodeItemTitle.toJson(config))
        json.put("barcodeItemSubtitle", barcodeItemSubtitle.toJson(config))
        json.put("barcodeItemImageVisible", barcodeItemImageVisible)
        json.put("submitButton", submitButton.toJson(config))
        json.put("startScanningButton", startScanningButton.toJson(config))
        json.put("placeholderTitle", placeholderTitle.toJson(config))
        json.put("placeholderSubtitle", placeholderSubtitle.toJson(config))
        json.put("placeholderIconBackground", placeholderIconBackground.toJson())
        json.put("placeholderIcon", placeholderIcon.toJson(config))
        json.put("swipeToDelete", swipeToDelete.toJson(config))
        return json
    }

    // Returns 0 because none of the written fields needs any of the special content flags that
    // Parcelable defines.
    override fun describeContents(): Int {
        return 0
    }
    // The write order here is the read order in Creator.createFromParcel. Inserting, removing or
    // swapping a line here without the same change there shifts every later field and breaks
    // reading. Each nested parcelable is written through writeParcelable, which also stores its
    // class name so that readParcelable can find the right creator.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(sheetColor, flags)
        out.writeParcelable(dividerColor, flags)
        // Booleans are stored as 1 or 0. The reader treats any nonzero int as true, so a true
        // value written here comes back as true.
        out.writeInt((if (manualCountChangeEnabled) 1 else 0))
        out.writeParcelable(manualCountOutlineColor, flags)
        out.writeParcelable(manualCountChangeColor, flags)
        out.writeParcelable(title, flags)
        out.writeParcelable(clearAllButton, flags)
        out.writeParcelable(barcodeItemTitle, flags)
        out.writeParcelable(barcodeItemSubtitle, flags)
        // The second boolean sits between the barcode subtitle and the submit button, and the
        // reader expects it at exactly that position.
        out.writeInt((if (barcodeItemImageVisible) 1 else 0))
        out.writeParcelable(submitButton, flags)
        out.writeParcelable(startScanningButton, flags)
        out.writeParcelable(placeholderTitle, flags)
        out.writeParcelable(placeholderSubtitle, flags)
        out.writeParcelable(placeholderIconBackground, flags)
        // The last parcelable written with a class name. Only swipeToDelete follows, with its own
        // raw format.
        out.writeParcelable(placeholderIcon, flags)
        // Written without a class name; read back through SwipeToDelete.CREATOR.
        swipeToDelete.writeToParcel(out, flags)
    }
    // Holds the static factory and the CREATOR field that Android looks up when it unparcels this
    // type.
    companion object {
        @JvmStatic
        fun default(): SheetContent = SheetContent()

        @JvmField
        val CREATOR: Parcelable.Creator<SheetContent> = Creator()
    }
    // Rebuilds a SheetContent from a parcel filled by writeToParcel, reading the fields back in
    // the same order they were written.
    class Creator : Parcelable.Creator<SheetContent> {
        /**
         * Each nested object is read with the class loader of SheetContent. The !! turns a null
         * read into a NullPointerException instead of returning a partly built object. A field
         * that is out of order makes readParcelable meet the wrong data, which can throw or set
         * the wrong values.
         */
        override fun createFromParcel(parcel: Parcel): SheetContent {
            // swipeToDelete is read last and straight through the creator that kotlinx.parcelize
            // provides. The writer stores no class name for it, so readParcelable cannot be used
            // to read it back.
            return SheetContent(
                sheetColor = parcel.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
                dividerColor = parcel.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
                manualCountChangeEnabled = parcel.readInt() != 0,
                manualCountOutlineColor = parcel.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
                manualCountChangeColor = parcel.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
                title = parcel.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
                clearAllButton = parcel.readParcelable<ButtonConfiguration>(SheetContent::class.java.classLoader)!!,
                barcodeItemTitle = parcel.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
                barcodeItemSubtitle = parcel.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
                barcodeItemImageVisible = parcel.readInt() != 0,
                submitButton = parcel.readParcelable<ButtonConfiguration>(SheetContent::class.java.classLoader)!!,
                startScanningButton = parcel.readParcelable<ButtonConfiguration>(SheetContent::class.java.classLoader)!!,
                placeholderTitle = parcel.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
                placeholderSubtitle = parcel.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
                placeholderIconBackground = parcel.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
                placeholderIcon = parcel.readParcelable<IconStyle>(SheetContent::class.java.classLoader)!!,
                swipeToDelete = parcelableCreator<SwipeToDelete>().createFromParcel(parcel)
            )
        }
        /**
         * Builds the empty array that the Parcelable framework fills when it unparcels arrays of
         * SheetContent. Every slot starts as null.
         */
        override fun newArray(size: Int): Array<SheetContent?> {
            return arrayOfNulls(size)
        }
    }
}
