package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONException
import org.json.JSONObject

/**
 * The configuration contains parameters that describe the visual appearance and behavior
 * of a toolbar button.
 *
 * @property [visible] Visibility of the button.
 * @property [title] The title of the button.
 * @property [accessibilityDescription] Accessibility description of the button.
 * @property [background] Defines background parameters of a toolbar button.
 * @property [icon] Defines icon parameters of a toolbar button.
 */
@ApiModel
@Stable
data class BarButtonConfiguration(
    var visible: Boolean = true,
    var title: StyledText = StyledText(),
    var accessibilityDescription: String = "",
    var background: BackgroundStyle = BackgroundStyle(),
    var icon: IconStyle = IconStyle()
) : Parcelable {

    public companion object {

        /**
         * Creates and returns default button configuration.
         *
         * The default configuration has the following parameters:
         * `visible = true`,
         * `title` with default values,
         * empty `accessibilityDescription`,
         * `background` with default values,
         * `icon` with default values.
         */
        @JvmStatic
        fun default(): BarButtonConfiguration = BarButtonConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<BarButtonConfiguration> = ParcelCreator()
    }

    /**
     * Each key that is absent falls back to the same default as the primary constructor. A key
     * that is present but holds null or a value of another type makes its cast throw.
     */
    public constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        title = if (source.containsKey("title")) StyledText(
            source["title"] as Map<String, Any?>
        ) else StyledText(),
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
        background = if (source.containsKey("background")) BackgroundStyle(
            source["background"] as Map<String, Any?>
        ) else BackgroundStyle(),
        icon = if (source.containsKey("icon")) IconStyle(
            source["icon"] as Map<String, Any?>
        ) else IconStyle()
    )

    /**
     * Goes through the map constructor, so missing JSON keys get the same defaults as missing map
     * keys.
     */
    @Throws(JSONException::class)
    public constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * The nested styles are cloned, so changing the copy's title, background or icon leaves this
     * instance unchanged. The strings are shared, which is harmless because they are immutable.
     */
    fun clone(): BarButtonConfiguration =
        BarButtonConfiguration(
            visible = this@BarButtonConfiguration.visible,
            title = this@BarButtonConfiguration.title.clone(),
            accessibilityDescription = this@BarButtonConfiguration.accessibilityDescription,
            background = this@BarButtonConfiguration.background.clone(),
            icon = this@BarButtonConfiguration.icon.clone()
        )

    /**
     * Every field is written, including ones still at their default. The keys match those read by
     * the map constructor, so the result can be read back through the JSON constructor.
     */
    @Throws(JSONException::class)
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("visible", this.visible)
        json.put("title", this.title.toJson(config));
        json.put("accessibilityDescription", this.accessibilityDescription)
        json.put("background", this.background.toJson(config))
        json.put("icon", this.icon.toJson(config))
        return json
    }

    public override fun describeContents(): Int = 0

    /**
     * Parcel entries have no keys, so this write order must match the read order in
     * createFromParcel exactly. The Boolean is stored as 1 or 0 and read back as `!= 0`.
     */
    public override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (visible) 1 else 0)
        title.writeToParcel(out, flags)
        out.writeString(accessibilityDescription)
        background.writeToParcel(out, flags)
        icon.writeToParcel(out, flags)
    }

    public class ParcelCreator : Parcelable.Creator<BarButtonConfiguration> {
        /**
         * The `!!` is safe to keep only because the field is non-nullable, so writeToParcel never
         * writes a null string.
         */
        public override fun createFromParcel(parcel: Parcel): BarButtonConfiguration = BarButtonConfiguration(
            visible = parcel.readInt() != 0,
            title = StyledText.CREATOR.createFromParcel(parcel),
            accessibilityDescription = parcel.readString()!!,
            background = BackgroundStyle.CREATOR.createFromParcel(parcel),
            icon = IconStyle.CREATOR.createFromParcel(parcel)
        )

        public override fun newArray(size: Int): Array<BarButtonConfiguration?> = arrayOfNulls(size)
    }
}
