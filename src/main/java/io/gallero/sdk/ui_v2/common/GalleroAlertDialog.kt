/*
 * Holds the styling of an alert dialog, made of two styled texts, three colors and three buttons,
 * and moves it between maps or JSON, Parcels and deep copies. Data comes in through the map
 * constructor, and the JSON constructor converts to a map first. Keys that are absent get the same
 * defaults as the primary constructor. toJson writes those same eight keys back, and writeToParcel
 * and Creator must handle the fields in one shared order.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration

import annotations.ApiModel

import org.json.JSONException
import org.json.JSONObject

import factory.DefaultFactory

import json.toMap

/**
 * Every property is a var with a default, so an instance built with no arguments, or from an empty
 * map, is fully populated.
 */
@ApiModel
@Stable
data class GalleroAlertDialog(
    var title: StyledText = StyledText(text = "Title", color = GalleroColor("?sbColorOnSurface", false)),
    var subtitle: StyledText = StyledText(text = "Standard explanation message text.", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var okButton: ButtonConfiguration = ButtonConfiguration(background = BackgroundStyle(fillColor = GalleroColor("?sbColorPrimary", false))),
    var actionButton: ButtonConfiguration = ButtonConfiguration(false, background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0)),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(true, background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0)),
) : Parcelable {
    // Keys missing from the map fall back to the default values.
    constructor(source: Map<String, Any?>) : this(
        title = if (source.containsKey("title")) (source["title"] as Map<String, Any?>).let { map -> StyledText(map) } else StyledText(text = "Title", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = if (source.containsKey("subtitle")) (source["subtitle"] as Map<String, Any?>).let { map -> StyledText(map) } else StyledText(text = "Standard explanation message text.", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        sheetColor = if (source.containsKey("sheetColor")) (source["sheetColor"] as String).let { str -> GalleroColor(str, false) } else GalleroColor("?sbColorSurface", false),
        modalOverlayColor = if (source.containsKey("modalOverlayColor")) (source["modalOverlayColor"] as String).let { str -> GalleroColor(str, false) } else GalleroColor("?sbColorModalOverlay", false),
        dividerColor = if (source.containsKey("dividerColor")) (source["dividerColor"] as String).let { str -> GalleroColor(str, false) } else GalleroColor("?sbColorOutline", false),
        okButton = if (source.containsKey("okButton")) (source["okButton"] as Map<String, Any?>).let { map -> ButtonConfiguration(map) } else ButtonConfiguration(background = BackgroundStyle(fillColor = GalleroColor("?sbColorPrimary", false))),
        actionButton = if (source.containsKey("actionButton")) (source["actionButton"] as Map<String, Any?>).let { map -> ButtonConfiguration(map) } else ButtonConfiguration(false, background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0)),
        cancelButton = if (source.containsKey("cancelButton")) (source["cancelButton"] as Map<String, Any?>).let { map -> ButtonConfiguration(map) } else ButtonConfiguration(true, background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0))
    )

    /**
     * Converts with toMap and then delegates, so the map constructor's default and cast rules
     * apply unchanged. A malformed document raises JSONException.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Nested texts and buttons come from their own clone methods. Colors are rebuilt from their
     * value strings with the one-argument GalleroColor constructor, so the copy holds new color
     * objects rather than the original's references.
     */
    fun clone(): GalleroAlertDialog = GalleroAlertDialog(this.title.clone(),this.subtitle.clone(),GalleroColor(this.sheetColor.value),GalleroColor(this.modalOverlayColor.value),GalleroColor(this.dividerColor.value),this.okButton.clone(),this.actionButton.clone(),this.cancelButton.clone())

    /**
     * Uses the same key names the map constructor reads, so the JSON constructor can read this
     * output back. The config goes only to the nested texts and buttons; the colors use their own
     * toJson with no argument.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("title", this.title.toJson(config))
        json.put("subtitle", this.subtitle.toJson(config))
        json.put("sheetColor", this.sheetColor.toJson())
        json.put("modalOverlayColor", this.modalOverlayColor.toJson())
        json.put("dividerColor", this.dividerColor.toJson())
        json.put("okButton", this.okButton.toJson(config))
        json.put("actionButton", this.actionButton.toJson(config))
        json.put("cancelButton", this.cancelButton.toJson(config))
        return json
    }

    /**
     * Returns 0 because the object writes no file descriptors into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order is title, subtitle, sheetColor, modalOverlayColor, dividerColor, okButton,
     * actionButton, cancelButton. Creator reads positionally in this same order, so reordering or
     * adding a field on one side only makes every later field read the wrong bytes.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        this.title.writeToParcel(out,flags)
        this.subtitle.writeToParcel(out,flags)
        this.sheetColor.writeToParcel(out,flags)
        this.modalOverlayColor.writeToParcel(out,flags)
        this.dividerColor.writeToParcel(out,flags)
        this.okButton.writeToParcel(out,flags)
        this.actionButton.writeToParcel(out,flags)
        this.cancelButton.writeToParcel(out,flags)
    }

    class Creator : Parcelable.Creator<GalleroAlertDialog> {
        /**
         * Reads the eight children in exactly the order writeToParcel wrote them, using each child
         * type's own CREATOR.
         */
        override fun createFromParcel(parcel: Parcel): GalleroAlertDialog = GalleroAlertDialog(StyledText.CREATOR.createFromParcel(parcel),StyledText.CREATOR.createFromParcel(parcel),GalleroColor.CREATOR.createFromParcel(parcel),GalleroColor.CREATOR.createFromParcel(parcel),GalleroColor.CREATOR.createFromParcel(parcel),ButtonConfiguration.CREATOR.createFromParcel(parcel),ButtonConfiguration.CREATOR.createFromParcel(parcel),ButtonConfiguration.CREATOR.createFromParcel(parcel))

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * expects.
         */
        override fun newArray(size: Int): Array<GalleroAlertDialog?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GalleroAlertDialog> = Creator()

        /**
         * Equivalent to the no-argument constructor, so every property takes its declared default.
         */
        @JvmStatic
        @DefaultFactory
        fun default(): GalleroAlertDialog = GalleroAlertDialog()
    }
}
