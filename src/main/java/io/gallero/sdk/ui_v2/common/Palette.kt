/*
 * Holds the sixteen colors of a UI theme as one value and moves it between forms: a Kotlin object
 * with built-in defaults, a key-value map or JSONObject, a JSONObject produced by toJson, and an
 * Android Parcel. The JSON and map constructors look up each color by its property name and fall
 * back to the same defaults as the primary constructor, while toJson writes under those same
 * names. Parceling is positional: writeToParcel emits the colors in constructor order and
 * PaletteCreator reads them back in that order, so the two lists and the constructor's parameter
 * order must change together.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * The Palette holds the colors used by the GalleroSDK UI.
 */
@ApiModel
@Stable
data class Palette(

    /**
     * The main color to be used for all corresponding elements.
     */
    var sbColorPrimary: GalleroColor =
        GalleroColor("#C8193C", false),

    /**
     * The color to be used for all disabled corresponding elements.
     */
    var sbColorPrimaryDisabled: GalleroColor =
        GalleroColor("#F5F5F5", false),

    /**
     * The color to be used for negative corresponding elements.
     */
    var sbColorNegative: GalleroColor =
        GalleroColor("#FF3737", false),

    /**
     * The color to be used for positive corresponding elements.
     */
    var sbColorPositive: GalleroColor =
        GalleroColor("#4EFFB4", false),

    /**
     * The color to be used for warning corresponding elements.
     */
    var sbColorWarning: GalleroColor =
        GalleroColor("#FFCE5C", false),

    /**
     * The color to be used for secondary elements.
     */
    var sbColorSecondary: GalleroColor =
        GalleroColor("#FFEDEE", false),

    /**
     * The color to be used for secondary disabled corresponding elements.
     */
    var sbColorSecondaryDisabled: GalleroColor =
        GalleroColor("#F5F5F5", false),

    /**
     * The color to be used for components placed on sbColorPrimary.
     */
    var sbColorOnPrimary: GalleroColor =
        GalleroColor("#FFFFFF", false),

    /**
     * The color to be used for components placed on sbColorSecondary.
     */
    var sbColorOnSecondary: GalleroColor =
        GalleroColor("#C8193C", false),

    /**
     * The color to be used as surface color.
     */
    var sbColorSurface: GalleroColor =
        GalleroColor("#FFFFFF", false),

    /**
     * The color to be used to lightly emphasize components.
     */
    var sbColorOutline: GalleroColor =
        GalleroColor("#EFEFEF", false),

    /**
     * The color to be used for highlighted components on a surface.
     */
    var sbColorOnSurfaceVariant: GalleroColor =
        GalleroColor("#707070", false),

    /**
     * The color to be used for components placed on a surface.
     */
    var sbColorOnSurface: GalleroColor =
        GalleroColor("#000000", false),

    /**
     * The color to be used as low surface.
     */
    var sbColorSurfaceLow: GalleroColor =
        GalleroColor( "#00000026", false),

    /**
     * The color to be used as high surface.
     */
    var sbColorSurfaceHigh: GalleroColor =
        GalleroColor("#0000007A", false),

    /**
     * The color to be used for the modal overlay.
     */
    var sbColorModalOverlay: GalleroColor =
        GalleroColor("#000000A3", false),


    ): Parcelable {

    /**
     * Reads colors without tags or names, relying on each GalleroColor.CREATOR call to consume
     * what one GalleroColor.writeToParcel wrote; this holds only while createFromParcel passes the
     * results to the primary constructor in the order writeToParcel writes them.
     */
    class PaletteCreator : Parcelable.Creator<Palette>{
        /**
         * Arguments are positional: the first read becomes sbColorPrimary and the sixteenth
         * sbColorModalOverlay. Swapping two lines here without swapping them in writeToParcel does
         * not fail; it silently exchanges those two colors after a round trip.
         */
        override fun createFromParcel(source: Parcel) = Palette(
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source),
            GalleroColor.CREATOR.createFromParcel(source)
        )

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * expects for typed array unmarshalling.
         */
        override fun newArray(size: Int) = arrayOfNulls<Palette>(size)
    }

    /**
     * The colors passed at construction, keyed by property name.
     */
    val namedMap: Map<String, GalleroColor> = mapOf(
        "sbColorPrimary" to sbColorPrimary,
        "sbColorPrimaryDisabled" to sbColorPrimaryDisabled,
        "sbColorNegative" to sbColorNegative,
        "sbColorPositive" to sbColorPositive,
        "sbColorWarning" to sbColorWarning,
        "sbColorSecondary" to sbColorSecondary,
        "sbColorSecondaryDisabled" to sbColorSecondaryDisabled,
        "sbColorOnPrimary" to sbColorOnPrimary,
        "sbColorOnSecondary" to sbColorOnSecondary,
        "sbColorSurface" to sbColorSurface,
        "sbColorOutline" to sbColorOutline,
        "sbColorOnSurfaceVariant" to sbColorOnSurfaceVariant,
        "sbColorOnSurface" to sbColorOnSurface,
        "sbColorSurfaceLow" to sbColorSurfaceLow,
        "sbColorSurfaceHigh" to sbColorSurfaceHigh,
        "sbColorModalOverlay" to sbColorModalOverlay
    )

    /**
     * Converts the JSONObject with JsonMapConverter.toMap and delegates to the map constructor, so
     * its key lookup, defaults and String casts apply to whatever values the conversion yields.
     */
    constructor(json: JSONObject): this(JsonMapConverter.toMap(json))

    /**
     * For each color, a present key must map to a String, whose value is wrapped as
     * GalleroColor(value, false); a null value or a value of another type makes the cast throw,
     * and a missing key yields the same default as the primary constructor. Example: a map holding
     * only "sbColorPrimary" to "#000000" gives a primary color of #000000 and all fifteen others
     * at their defaults. Unknown keys are ignored. The defaults are written out twice, here and in
     * the primary constructor, so a default changed in one place must be changed in the other.
     */
    constructor(source: Map<String, Any?>) : this (
        if (source.containsKey("sbColorPrimary")) GalleroColor(source["sbColorPrimary"] as String, false) else GalleroColor("#C8193C", false),
        if (source.containsKey("sbColorPrimaryDisabled")) GalleroColor(source["sbColorPrimaryDisabled"] as String, false) else GalleroColor("#F5F5F5", false),
        if (source.containsKey("sbColorNegative")) GalleroColor(source["sbColorNegative"] as String, false) else GalleroColor("#FF3737", false),
        if (source.containsKey("sbColorPositive")) GalleroColor(source["sbColorPositive"] as String, false) else GalleroColor("#4EFFB4", false),
        if (source.containsKey("sbColorWarning")) GalleroColor(source["sbColorWarning"] as String, false) else GalleroColor("#FFCE5C", false),
        if (source.containsKey("sbColorSecondary")) GalleroColor(source["sbColorSecondary"] as String, false) else GalleroColor("#FFEDEE", false),
        if (source.containsKey("sbColorSecondaryDisabled")) GalleroColor(source["sbColorSecondaryDisabled"] as String, false) else GalleroColor("#F5F5F5", false),
        if (source.containsKey("sbColorOnPrimary")) GalleroColor(source["sbColorOnPrimary"] as String, false) else GalleroColor("#FFFFFF", false),
        if (source.containsKey("sbColorOnSecondary")) GalleroColor(source["sbColorOnSecondary"] as String, false) else GalleroColor("#C8193C", false),
        if (source.containsKey("sbColorSurface")) GalleroColor(source["sbColorSurface"] as String, false) else GalleroColor("#FFFFFF", false),
        if (source.containsKey("sbColorOutline")) GalleroColor(source["sbColorOutline"] as String, false) else GalleroColor("#EFEFEF", false),
        if (source.containsKey("sbColorOnSurfaceVariant")) GalleroColor(source["sbColorOnSurfaceVariant"] as String, false) else GalleroColor("#707070", false),
        if (source.containsKey("sbColorOnSurface")) GalleroColor(source["sbColorOnSurface"] as String, false) else GalleroColor("#000000", false),
        if (source.containsKey("sbColorSurfaceLow")) GalleroColor(source["sbColorSurfaceLow"] as String, false) else GalleroColor("#00000026", false),
        if (source.containsKey("sbColorSurfaceHigh")) GalleroColor(source["sbColorSurfaceHigh"] as String, false) else GalleroColor("#0000007A", false),
        if (source.containsKey("sbColorModalOverlay")) GalleroColor(source["sbColorModalOverlay"] as String, false) else GalleroColor("#000000A3", false)
    )

    companion object {

        // @JvmField exposes CREATOR as a public static field, which is where the Android
        // Parcelable mechanism looks for a class's creator.
        @JvmField
        val CREATOR: Parcelable.Creator<Palette> = PaletteCreator()

        // @JvmStatic lets Java callers write Palette.default(); the result equals Palette() with
        // every parameter left at its default.
        @JvmStatic
        fun default(): Palette = Palette()
    }

    /**
     * Each color is rebuilt from its value alone, so the copy shares no GalleroColor instance with
     * this palette. Anything else a GalleroColor holds comes from its one-argument constructor,
     * not from the original.
     */
    fun clone(): Palette {
        // Named arguments make this call independent of parameter order, unlike the positional
        // reads in PaletteCreator.
        return Palette(
            sbColorPrimary = GalleroColor(sbColorPrimary.value),
            sbColorPrimaryDisabled = GalleroColor(sbColorPrimaryDisabled.value),
            sbColorNegative = GalleroColor(sbColorNegative.value),
            sbColorPositive = GalleroColor(sbColorPositive.value),
            sbColorWarning = GalleroColor(sbColorWarning.value),
            sbColorSecondary = GalleroColor(sbColorSecondary.value),
            sbColorSecondaryDisabled = GalleroColor(sbColorSecondaryDisabled.value),
            sbColorOnPrimary = GalleroColor(sbColorOnPrimary.value),
            sbColorOnSecondary = GalleroColor(sbColorOnSecondary.value),
            sbColorSurface = GalleroColor(sbColorSurface.value),
            sbColorOutline = GalleroColor(sbColorOutline.value),
            sbColorOnSurfaceVariant = GalleroColor(sbColorOnSurfaceVariant.value),
            sbColorOnSurface = GalleroColor(sbColorOnSurface.value),
            sbColorSurfaceLow = GalleroColor(sbColorSurfaceLow.value),
            sbColorSurfaceHigh = GalleroColor(sbColorSurfaceHigh.value),
            sbColorModalOverlay = GalleroColor(sbColorModalOverlay.value),
        )
    }

    /**
     * Writes one entry per color under its property name, the same names the map constructor looks
     * up; whether the result reads back through Palette(JSONObject) depends on what
     * GalleroColor.toJson returns.
     */
    fun toJson(
        @Suppress("SameParameterValue") config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        val json = JSONObject()
        json.put("sbColorPrimary", sbColorPrimary.toJson())
        json.put("sbColorPrimaryDisabled", sbColorPrimaryDisabled.toJson())
        json.put("sbColorNegative", sbColorNegative.toJson())
        json.put("sbColorPositive", sbColorPositive.toJson())
        json.put("sbColorWarning", sbColorWarning.toJson())
        json.put("sbColorSecondary", sbColorSecondary.toJson())
        json.put("sbColorSecondaryDisabled", sbColorSecondaryDisabled.toJson())
        json.put("sbColorOnPrimary", sbColorOnPrimary.toJson())
        json.put("sbColorOnSecondary", sbColorOnSecondary.toJson())
        json.put("sbColorSurface", sbColorSurface.toJson())
        json.put("sbColorOutline", sbColorOutline.toJson())
        json.put("sbColorOnSurfaceVariant", sbColorOnSurfaceVariant.toJson())
        json.put("sbColorOnSurface", sbColorOnSurface.toJson())
        json.put("sbColorSurfaceLow", sbColorSurfaceLow.toJson())
        json.put("sbColorSurfaceHigh", sbColorSurfaceHigh.toJson())
        json.put("sbColorModalOverlay", sbColorModalOverlay.toJson())
        return json
    }

    /**
     * 0 declares no special contents, such as file descriptors, in the parceled colors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Delegates each color to its own writeToParcel with the same flags, in constructor order,
     * appending sixteen records back to back with no count or keys; the Parcel's position advances
     * after each, so the order here fixes where each color is found on read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        sbColorPrimary.writeToParcel(out, flags)
        sbColorPrimaryDisabled.writeToParcel(out, flags)
        sbColorNegative.writeToParcel(out, flags)
        sbColorPositive.writeToParcel(out, flags)
        sbColorWarning.writeToParcel(out, flags)
        sbColorSecondary.writeToParcel(out, flags)
        sbColorSecondaryDisabled.writeToParcel(out, flags)
        sbColorOnPrimary.writeToParcel(out, flags)
        sbColorOnSecondary.writeToParcel(out, flags)
        sbColorSurface.writeToParcel(out, flags)
        sbColorOutline.writeToParcel(out, flags)
        sbColorOnSurfaceVariant.writeToParcel(out, flags)
        sbColorOnSurface.writeToParcel(out, flags)
        sbColorSurfaceLow.writeToParcel(out, flags)
        sbColorSurfaceHigh.writeToParcel(out, flags)
        // The last write must stay sbColorModalOverlay to match the sixteenth read in
        // PaletteCreator; a new color added to the class needs a write here, a read there and a
        // constructor parameter, all in the same relative position.
        sbColorModalOverlay.writeToParcel(out, flags)
    }
}
