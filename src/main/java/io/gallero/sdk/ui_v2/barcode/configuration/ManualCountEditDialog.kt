/*
 * Holds the colors, texts, buttons and clear-text icon that style a manual count edit dialog, each
 * with a default, and converts them to and from a string-keyed map, a JSONObject and an Android
 * Parcel. JSON input passes through JsonMapConverter into the map constructor, which reads one key
 * per property. toJson writes those same keys back, so both sides must keep their key names in
 * step. writeToParcel and Creator.createFromParcel share a fixed property order. Every property is
 * a var, so clone builds new nested objects for callers that need a copy of their own.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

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

import org.json.JSONObject

/** Customization properties of the manual count edit dialog. */
@Stable
@ApiModel
public data class ManualCountEditDialog constructor(

    /** Specifies the background color of the manual count edit dialog. */
    public var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),

    /** Specifies the divider color of the manual count edit dialog. */
    public var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),

    /** Specifies the overlay color, which is displayed upon the modal dialogs, such as the Manual Count Edit dialog. */
    public var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),

    /** Specifies the styling of the title text displayed in the manual count edit dialog. */
    public var title: StyledText = StyledText(
        text = "Update count",
        color = GalleroColor("?sbColorOnSurface", false),
    ),

    /** Specifies the styling of informational text displayed in the manual count edit dialog. */
    public var info: StyledText = StyledText(
        text = "Adjust the number of items you scanned.",
        color = GalleroColor("?sbColorOnSurfaceVariant", false),
    ),

    /** Specifies the button responsible for updating the item count. */
    public var updateButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "Update",
        background = BackgroundStyle(
            fillColor = GalleroColor("?sbColorPrimary", false),
            strokeColor = GalleroColor("?sbColorPrimary", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            false, GalleroColor("?sbColorOnPrimary", false), false
        )
    ),

    /** Specifies the button responsible for cancelling the item count update. */
    public var cancelButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "Cancel",
        background = BackgroundStyle(
            fillColor = GalleroColor("#00000000", false),
            strokeColor = GalleroColor("#00000000", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            false, GalleroColor("?sbColorPrimary", false), false
        )
    ),

    /** Specifies the styling of the clear text button in the manual count edit dialog. */
    public var clearTextButton: IconStyle = IconStyle(
        true, GalleroColor("?sbColorOnSurfaceVariant", false)
    ),

    ) : Parcelable {

    /** Reads each property from [source], falling back to its default when the key is absent. */
    public constructor(source: Map<String, Any?>) : this(
        sheetColor = if (source.containsKey("sheetColor")) {
            // Only the key's presence is checked. A key that is present but holds null or a
            // non-String value makes this cast throw instead of falling back to the default.
            GalleroColor(source["sheetColor"] as String, false)
        } else {
            // This fallback repeats the primary constructor's default. Change both together, or
            // dialogs built from a map and dialogs built directly will look different.
            GalleroColor("?sbColorSurface", false)
        },
        dividerColor = if (source.containsKey("dividerColor")) {
            GalleroColor(source["dividerColor"] as String, false)
        } else {
            GalleroColor("?sbColorOutline", false)
        },
        modalOverlayColor = if (source.containsKey("modalOverlayColor")) {
            GalleroColor(source["modalOverlayColor"] as String, false)
        } else {
            GalleroColor("?sbColorModalOverlay", false)
        },
        title = if (source.containsKey("title")) {
            // A present title must be a nested map, or the cast throws; StyledText then parses it
            // with its own map constructor.
            StyledText(source["title"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "Update count",
                color = GalleroColor("?sbColorOnSurface", false)
            )
        },
        info = if (source.containsKey("info")) {
            StyledText(source["info"] as Map<String, Any?>)
        } else {
            StyledText(
                text = "Adjust the number of items you scanned.",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            )
        },
        updateButton = if (source.containsKey("updateButton")) {
            // When the key is present, the default Update text and primary colors below are not
            // used at all. The supplied map replaces the whole button rather than merging with
            // these values.
            ButtonConfiguration(source["updateButton"] as Map<String, Any?>)
        } else {
            ButtonConfiguration(
                visible = true,
                text = "Update",
                background = BackgroundStyle(
                    fillColor = GalleroColor("?sbColorPrimary", false),
                    strokeColor = GalleroColor("?sbColorPrimary", false),
                    strokeWidth = 1.0
                ),
                foreground = ForegroundStyle(
                    false, GalleroColor("?sbColorOnPrimary", false), false
                )
            )
        },
        cancelButton = if (source.containsKey("cancelButton")) {
            ButtonConfiguration(source["cancelButton"] as Map<String, Any?>)
        } else {
            ButtonConfiguration(
                visible = true,
                text = "Cancel",
                background = BackgroundStyle(
                    fillColor = GalleroColor("#00000000", false),
                    strokeColor = GalleroColor("#00000000", false),
                    strokeWidth = 1.0
                ),
                foreground = ForegroundStyle(
                    false, GalleroColor("?sbColorPrimary", false), false
                )
            )
        },
        clearTextButton = if (source.containsKey("clearTextButton")) {
            IconStyle(source["clearTextButton"] as Map<String, Any?>)
        } else {
            IconStyle(
                true, GalleroColor("?sbColorOnSurfaceVariant", false)
            )
        }
    )

    // Flattens the JSON into a map and delegates to the map constructor, so JSON input follows the
    // same key and fallback rules.
    public constructor(json: JSONObject) : this(
        source = JsonMapConverter.toMap(json)
    )

    // Rebuilds every color from its value and clones each nested style. The data-class copy()
    // would instead share those nested objects with this instance.
    public fun clone(): ManualCountEditDialog {
        return ManualCountEditDialog(
            sheetColor = GalleroColor(sheetColor.value),
            dividerColor = GalleroColor(dividerColor.value),
            modalOverlayColor = GalleroColor(modalOverlayColor.value),
            title = title.clone(),
            info = info.clone(),
            updateButton = updateButton.clone(),
            cancelButton = cancelButton.clone(),
            clearTextButton = clearTextButton.clone(),
        )
    }

    // Colors are serialized without the config; only the nested text, button and icon styles
    // receive it. The keys written here are the ones the map constructor reads.
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("title", title.toJson(config))
        put("info", info.toJson(config))
        put("updateButton", updateButton.toJson(config))
        put("cancelButton", cancelButton.toJson(config))
        put("clearTextButton", clearTextButton.toJson(config))
    }

    // Returning 0 means none of the written properties are flagged as carrying file descriptors.
    override fun describeContents(): Int = 0

    // Writes the eight properties in a fixed order, and createFromParcel reads them back by
    // position. Adding, removing or reordering a property needs the same change in both places.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(sheetColor, flags)
        out.writeParcelable(dividerColor, flags)
        out.writeParcelable(modalOverlayColor, flags)
        out.writeParcelable(title, flags)
        out.writeParcelable(info, flags)
        out.writeParcelable(updateButton, flags)
        out.writeParcelable(cancelButton, flags)
        out.writeParcelable(clearTextButton, flags)
    }

    public class Creator : Parcelable.Creator<ManualCountEditDialog> {
        override fun createFromParcel(parcel: Parcel): ManualCountEditDialog {
            // Each read uses this class's loader to resolve the nested Parcelable types. The !!
            // throws if the parcel holds null at that position.
            return ManualCountEditDialog(
                sheetColor = parcel.readParcelable(ManualCountEditDialog::class.java.classLoader)!!,
                dividerColor = parcel.readParcelable(ManualCountEditDialog::class.java.classLoader)!!,
                modalOverlayColor = parcel.readParcelable(ManualCountEditDialog::class.java.classLoader)!!,
                title = parcel.readParcelable(ManualCountEditDialog::class.java.classLoader)!!,
                info = parcel.readParcelable(ManualCountEditDialog::class.java.classLoader)!!,
                updateButton = parcel.readParcelable(ManualCountEditDialog::class.java.classLoader)!!,
                cancelButton = parcel.readParcelable(ManualCountEditDialog::class.java.classLoader)!!,
                clearTextButton = parcel.readParcelable(ManualCountEditDialog::class.java.classLoader)!!
            )
        }

        /**
         * Every slot starts as null, as Parcelable.Creator expects when it allocates an array.
         */
        override fun newArray(size: Int): Array<ManualCountEditDialog?> {
            return arrayOfNulls(size)
        }
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<ManualCountEditDialog> = Creator()

        @JvmStatic
        public fun default(): ManualCountEditDialog {
            return ManualCountEditDialog()
        }
    }
}
