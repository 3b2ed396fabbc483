/*
 * Describes one entry of a popup menu, made of a styled title, an accessibility description and an
 * icon. It converts the entry to and from a string-keyed map, a JSONObject and an Android Parcel.
 * The JSONObject constructor turns the JSON into a map and reuses the map constructor, so both
 * read the keys that toJson writes. The nested title and icon use their own map, JSON, clone and
 * parcel code.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject

@Stable
@ApiModel
data class PopupMenuItem(
    /**
     * Title of the menu item.
     */
    var title: StyledText = StyledText(),
    /**
     * Accessibility description of the menu item.
     */
    var accessibilityDescription: String = "",
    /**
     * Icon of the menu item.
     */
    var icon: IconStyle = IconStyle()
) : Parcelable {

  /**
   * A missing key takes the primary constructor's default. The title and icon values must be
   * nested maps, which are passed to their own map constructors. A key that is present but holds
   * null makes its cast throw.
   */
  constructor(source: Map<String, Any?>) : this(
      title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(),
      accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
      icon = if (source.containsKey("icon")) IconStyle(source["icon"] as Map<String, Any?>) else IconStyle()
  )

  companion object {
    @JvmStatic
    fun default() = PopupMenuItem()

    @JvmField
    val CREATOR: Parcelable.Creator<PopupMenuItem> = Creator()
  }

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(
    JsonMapConverter.toMap(json)
  )

  fun clone(): PopupMenuItem {
    return PopupMenuItem(
        title = this.title.clone(),
        accessibilityDescription = this.accessibilityDescription,
        icon = this.icon.clone()
    )
  }

  @Throws(JSONException::class)
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
    val json = JSONObject()
    json.put("title", this.title.toJson(config))
    json.put("accessibilityDescription", this.accessibilityDescription)
    json.put("icon", this.icon.toJson(config))
    return json
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    this.title.writeToParcel(out, flags)
    out.writeString(this.accessibilityDescription)
    this.icon.writeToParcel(out, flags)
  }

  class Creator : Parcelable.Creator<PopupMenuItem> {

    /**
     * Reads the title, the description and then the icon, in the order writeToParcel writes them.
     * writeToParcel stores the description as a non-null String, which the !! relies on.
     */
    override fun createFromParcel(parcel: Parcel) = PopupMenuItem(
        title = StyledText.CREATOR.createFromParcel(parcel),
        accessibilityDescription = parcel.readString()!!,
        icon = IconStyle.CREATOR.createFromParcel(parcel)
    )

    override fun newArray(i: Int) = arrayOfNulls<PopupMenuItem?>(i)
  }
}
