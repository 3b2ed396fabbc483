/*
 * Configures the barcode info sheet: an optional item mapper, three sheet colors, a styled loading
 * message and an error-state model. It can be built from defaults, a map, a JSONObject or a
 * Parcel, and it can be written to JSON or a Parcel. The mapper travels only through a Parcel. The
 * map constructor never reads it and toJson never writes it, so a JSON round trip leaves
 * barcodeItemMapper null. Parcel fields must be read back in exactly the order writeToParcel
 * writes them.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

import factory.DefaultFactory

/**
 * Defines configuration for the barcode info sheet.
 */
@ApiModel
@Stable
data class BarcodeInfoMapping(

    /**
     * Maps barcode items to other items.
     */
    var barcodeItemMapper: BarcodeItemMapper? = null,

    /**
     * Color of the info sheet.
     */
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),

    /**
     * Color for the divider line.
     */
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),

    /**
     * Color of the modal overlay.
     */
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),

    /**
     * [StyledText] model for the loading text styling.
     */
    var loadingMessage: StyledText =
        StyledText(text = "Loading message for barcode info mapping.", color = GalleroColor("?sbColorPrimary", false)),

    /**
     * [BarcodeItemErrorState] model for error state styling.
     */
    var errorState: BarcodeItemErrorState =
        BarcodeItemErrorState()
) : Parcelable {
    /**
     * default() returns the same values as calling the primary constructor with no arguments.
     */
    companion object {

        /**
         * Constructs and returns a default instance of this class.
         */
        @JvmStatic
        @DefaultFactory
        fun default(): BarcodeInfoMapping = BarcodeInfoMapping()
        @JvmField val CREATOR: Parcelable.Creator<BarcodeInfoMapping> =
            object : Parcelable.Creator<BarcodeInfoMapping> {
                // Reads fields in writeToParcel's order. The mapper comes back through Java
                // deserialization and may be null. The other fields were written from non-null
                // properties, so the assertions hold for parcels that writeToParcel produced.
                override fun createFromParcel(parcel: Parcel): BarcodeInfoMapping = BarcodeInfoMapping(
                    barcodeItemMapper = parcel.readSerializable() as BarcodeItemMapper?,
                    sheetColor = parcel.readParcelable<GalleroColor>(BarcodeInfoMapping::class.java.classLoader)!!,
                    dividerColor = parcel.readParcelable<GalleroColor>(BarcodeInfoMapping::class.java.classLoader)!!,
                    modalOverlayColor = parcel.readParcelable<GalleroColor>(BarcodeInfoMapping::class.java.classLoader)!!,
                    loadingMessage = parcel.readParcelable<StyledText>(BarcodeInfoMapping::class.java.classLoader)!!,
                    errorState = parcelableCreator<BarcodeItemErrorState>().createFromParcel(parcel)
                )
                // Called when a Parcel reads an array of this type; every slot starts as null.
                override fun newArray(size: Int): Array<BarcodeInfoMapping?> = arrayOfNulls(size)
            }
    }

    // The mapper is not read from the map; keys missing from the map fall back to the defaults.
    constructor(source: Map<String, Any?>) : this(
        sheetColor = if (source.containsKey("sheetColor")) GalleroColor(source["sheetColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        dividerColor = if (source.containsKey("dividerColor")) GalleroColor(source["dividerColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        modalOverlayColor = if (source.containsKey("modalOverlayColor")) GalleroColor(source["modalOverlayColor"] as String, false) else GalleroColor("?sbColorModalOverlay", false),
        loadingMessage = if (source.containsKey("loadingMessage")) StyledText(source["loadingMessage"] as Map<String, Any?>) else StyledText(text = "Loading message for barcode info mapping.",
            color = GalleroColor("?sbColorPrimary", false)),
        errorState = if (source.containsKey("errorState")) BarcodeItemErrorState(source["errorState"] as Map<String, Any?>) else BarcodeItemErrorState()
    )

    /**
     * Goes through the map constructor, so a missing key such as "errorState" falls back to
     * BarcodeItemErrorState() and "loadingMessage" falls back to the default text.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Colors are rebuilt from their value strings and the text and error state are cloned, but the
     * mapper reference is shared with the original.
     */
    fun clone() = copy(
        barcodeItemMapper = barcodeItemMapper,
        sheetColor = GalleroColor(sheetColor.value),
        dividerColor = GalleroColor(dividerColor.value),
        modalOverlayColor = GalleroColor(modalOverlayColor.value),
        loadingMessage = loadingMessage.clone(),
        errorState = errorState.clone()

    )

    /**
     * Each color is written through its own toJson, while the nested models receive config.
     * barcodeItemMapper is not included, which matches the map constructor ignoring it.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("loadingMessage", loadingMessage.toJson(config))
        put("errorState", errorState.toJson(config))
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Written with Java serialization. A null mapper is allowed and is read back as null by
        // the cast in createFromParcel.
        out.writeSerializable(barcodeItemMapper)
        out.writeParcelable(sheetColor, flags)
        out.writeParcelable(dividerColor, flags)
        out.writeParcelable(modalOverlayColor, flags)
        out.writeParcelable(loadingMessage, flags)
        // errorState is written inline, without the class name header that writeParcelable adds.
        // For that reason createFromParcel must read it through its parcelize creator and not
        // through readParcelable.
        errorState.writeToParcel(out, flags)
    }
}
