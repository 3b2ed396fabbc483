/*
 * Holds every setting for the document review screen and gives each one a default. An instance is
 * built in one of four ways: from the defaults, from a key/value map, from a JSONObject (which is
 * turned into a map first), or from a Parcel. A key that is missing from a map keeps its default.
 * toJson writes the same fourteen keys that the map constructor reads. writeToParcel and
 * Creator.createFromParcel share one fixed field order, and some fields skip the usual Parcelable
 * wrapper, so the writer and the reader must always change together.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

/**
 * A data class with fourteen mutable properties, so equals, hashCode and copy cover all of them.
 * copy shares the nested objects, while clone below builds new ones. The default values here are
 * written out a second time in the map constructor. A change to any default has to be made in both
 * places, or a map without that key will disagree with the no-argument constructor.
 */
@Stable
@ApiModel
data class ReviewScreenConfiguration(
    var enabled: Boolean = true,
    var topBarTitle: StyledText = StyledText(
        text = "?reviewScreenTitle",
        color = GalleroColor("?sbColorOnPrimary", false)
    ),
    var topBarMoreButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionReviewMoreButton"
    ),
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        foreground = ForegroundStyle(
            true,
            GalleroColor("?sbColorOnPrimary", false),
            false
        ),
        background = BackgroundStyle(
            fillColor = GalleroColor("#00000000", false), strokeColor = GalleroColor("#00000000", false), strokeWidth = 0.0
        ),
        text = "?reviewTopBarBackButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionReviewTopBarBackButton",
    ),
    var morePopup: ReviewMorePopupMenu = ReviewMorePopupMenu(),
    var zoomButton: RoundButton = RoundButton(
        accessibilityDescription = "?accessibilityDescriptionReviewZoomButton",
        backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
        foregroundColor = GalleroColor("?sbColorOnPrimary", false)
    ),
    var zoomOverlay: ZoomOverlay = ZoomOverlay(),
    var backgroundColor: GalleroColor = GalleroColor(
        "?sbColorOnSurfaceVariant", false
    ),
    var bottomBar: ReviewBottomBarConfiguration = ReviewBottomBarConfiguration(),
    var switchNextPageButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionReviewNextPageButton"
    ),
    var switchPreviousPageButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionReviewPreviousPageButton"
    ),
    var pageCounter: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?reviewScreenPageCount",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        background = BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceHigh", false), strokeWidth = 0.0)
    ),
    var deleteAllPagesAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(
            text = "?reviewDeleteAllPagesAlertTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        subtitle = StyledText(
            text = "?reviewDeleteAllPagesAlertSubtitle",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        okButton = ButtonConfiguration(
            text = "?reviewDeleteAllPagesAlertDeleteButtonTitle",
            foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
            background = BackgroundStyle(fillColor = GalleroColor("?sbColorPrimary", false), strokeWidth = 0.0),
            accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllPagesAlertDeleteButton",
        ),
        actionButton = ButtonConfiguration(visible = false),
        cancelButton = ButtonConfiguration(
            text = "?reviewDeleteAllPagesAlertCancelButtonTitle",
            foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
            background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0),
            accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllPagesAlertCancelButton",
        )
    ),
    var deletePageAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(
            text = "?reviewDeletePageAlertTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        subtitle = StyledText(
            text = "?reviewDeletePageAlertSubTitle",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        okButton = ButtonConfiguration(
            text = "?reviewDeletePageAlertConfirmButtonTitle",
            foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
            background = BackgroundStyle(fillColor = GalleroColor("?sbColorPrimary", false), strokeWidth = 0.0),
            accessibilityDescription = "?accessibilityDescriptionReviewDeletePageAlertConfirmButton",
        ),
        actionButton = ButtonConfiguration(
            text = "?reviewDeletePageAlertDeleteRetakeButtonTitle",
            foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
            background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0),
            accessibilityDescription = "?accessibilityDescriptionReviewDeletePageAlertDeleteRetakeButton",
        ),
        cancelButton = ButtonConfiguration(
            text = "?reviewDeletePageAlertCancelButtonTitle",
            foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
            background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0),
            accessibilityDescription = "?accessibilityDescriptionReviewDeletePageAlertCancelButton",
        ),
    )
) : Parcelable {

    // Builds the configuration from a map; keys that are missing fall back to the defaults.
    constructor(source: Map<String, Any?>) : this (
        enabled = if (source.containsKey("enabled"))
            source["enabled"] as Boolean else true,
        topBarTitle = if (source.containsKey("topBarTitle"))
            StyledText(source["topBarTitle"] as Map<String, Any?>)
        else StyledText(text = "?reviewScreenTitle", color = GalleroColor("?sbColorOnPrimary", false)),
        topBarMoreButton = if (source.containsKey("topBarMoreButton"))
            IconButton(source["topBarMoreButton"] as Map<String, Any?>)
        else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false),
            accessibilityDescription = "?accessibilityDescriptionReviewMoreButton"
        ),
        topBarBackButton = if (source.containsKey("topBarBackButton"))
            ButtonConfiguration(source["topBarBackButton"] as Map<String, Any?>)
        else ButtonConfiguration(
            visible = true,
            foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false),
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0
            ),
            text = "?reviewTopBarBackButtonTitle",
            accessibilityDescription = "?accessibilityDescriptionReviewTopBarBackButton"
        ),
        morePopup = if (source.containsKey("morePopup"))
            ReviewMorePopupMenu(source["morePopup"] as Map<String, Any?>)
        else ReviewMorePopupMenu(),
        zoomButton = if (source.containsKey("zoomButton"))
            RoundButton(source["zoomButton"] as Map<String, Any?>)
        else RoundButton(accessibilityDescription = "?accessibilityDescriptionReviewZoomButton",
            backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            foregroundColor = GalleroColor("?sbColorOnPrimary", false)),

        zoomOverlay = if (source.containsKey("zoomOverlay"))
            ZoomOverlay(source["zoomOverlay"] as Map<String, Any?>)
        else ZoomOverlay(),
        backgroundColor = if (source.containsKey("backgroundColor"))
            GalleroColor(source["backgroundColor"] as String, false)
        else GalleroColor("?sbColorOnSurfaceVariant", false),
        bottomBar = if (source.containsKey("bottomBar"))
            ReviewBottomBarConfiguration(source["bottomBar"] as Map<String, Any?>)
        else ReviewBottomBarConfiguration(),
        switchNextPageButton = if (source.containsKey("switchNextPageButton"))
            IconButton(source["switchNextPageButton"] as Map<String, Any?>)
        else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false),
            accessibilityDescription = "?accessibilityDescriptionReviewNextPageButton"
        ),
        switchPreviousPageButton = if (source.containsKey("switchPreviousPageButton"))
            IconButton(source["switchPreviousPageButton"] as Map<String, Any?>)
        else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false),
            accessibilityDescription = "?accessibilityDescriptionReviewPreviousPageButton"
        ),
        pageCounter = if (source.containsKey("pageCounter"))
            UserGuidanceConfiguration(source["pageCounter"] as Map<String, Any?>)
        else UserGuidanceConfiguration(
            title = StyledText(
                text = "?reviewScreenPageCount",
                color = GalleroColor("?sbColorOnPrimary", false)
            ),
            background = BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceHigh", false), strokeWidth = 0.0)
        ),
        deleteAllPagesAlertDialog = if (source.containsKey("deleteAllPagesAlertDialog"))
            GalleroAlertDialog(source["deleteAllPagesAlertDialog"] as Map<String, Any?>)
        else GalleroAlertDialog(
            title = StyledText(
                text = "?reviewDeleteAllPagesAlertTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            subtitle = StyledText(
                text = "?reviewDeleteAllPagesAlertSubtitle",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            ),
            okButton = ButtonConfiguration(
                text = "?reviewDeleteAllPagesAlertDeleteButtonTitle",
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
                background = BackgroundStyle(fillColor = GalleroColor("?sbColorPrimary", false), strokeWidth = 0.0),
                accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllPagesAlertDeleteButton",
            ),
            actionButton = ButtonConfiguration(visible = false),
            cancelButton = ButtonConfiguration(
                text = "?reviewDeleteAllPagesAlertCancelButtonTitle",
                foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
                background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0),
                accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllPagesAlertCancelButton",
            )
        ),
        deletePageAlertDialog = if (source.containsKey("deletePageAlertDialog"))
            GalleroAlertDialog(source["deletePageAlertDialog"] as Map<String, Any?>)
        else GalleroAlertDialog(
            title = StyledText(
                text = "?reviewDeletePageAlertTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            subtitle = StyledText(
                text = "?reviewDeletePageAlertSubTitle",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            ),
            okButton = ButtonConfiguration(
                text = "?reviewDeletePageAlertConfirmButtonTitle",
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
                background = BackgroundStyle(fillColor = GalleroColor("?sbColorPrimary", false), strokeWidth = 0.0),
                accessibilityDescription = "?accessibilityDescriptionReviewDeletePageAlertConfirmButton",
            ),
            actionButton = ButtonConfiguration(
                text = "?reviewDeletePageAlertDeleteRetakeButtonTitle",
                foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
                background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0),
                accessibilityDescription = "?accessibilityDescriptionReviewDeletePageAlertDeleteRetakeButton",
            ),
            cancelButton = ButtonConfiguration(
                text = "?reviewDeletePageAlertCancelButtonTitle",
                foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
                background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0),
                accessibilityDescription = "?accessibilityDescriptionReviewDeletePageAlertCancelButton",
            ),
        )
    )

    // Turns the JSON into a map with JsonMapConverter and then uses the map constructor's fallback
    // rules. Nested JSON objects must come out as Map values, because the map constructor casts
    // them to Map<String, Any?>. A key whose value has the wrong type, or is null, throws at that
    // cast instead of falling back to the default.
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Holds the static entry points that Java callers and the Android Parcelable machinery need.
    companion object {
        // Lets Java code call ReviewScreenConfiguration.default() without going through Companion.
        // Each call builds a new instance, so a caller can change the result without affecting
        // anyone else.
        @JvmStatic
        fun default(): ReviewScreenConfiguration = ReviewScreenConfiguration()

        // The Parcelable framework looks for a static field named CREATOR. @JvmField turns this
        // property into that plain static field instead of a getter.
        @JvmField
        val CREATOR: Parcelable.Creator<ReviewScreenConfiguration> = Creator()
    }

    // Builds an independent copy by calling clone on each nested member instead of sharing
    // references as copy does. enabled is a Boolean, so it is copied by value. backgroundColor is
    // rebuilt from its value through the one-argument GalleroColor constructor, not through clone.
    fun clone(): ReviewScreenConfiguration = ReviewScreenConfiguration(
        enabled = enabled,
        topBarTitle = topBarTitle.clone(),
        topBarMoreButton = topBarMoreButton.clone(),
        topBarBackButton = topBarBackButton.clone(),
        morePopup = morePopup.clone(),
        zoomButton = zoomButton.clone(),
        zoomOverlay = zoomOverlay.clone(),
        backgroundColor = GalleroColor(backgroundColor.value),
        bottomBar = bottomBar.clone(),
        switchNextPageButton = switchNextPageButton.clone(),
        switchPreviousPageButton = switchPreviousPageButton.clone(),
        pageCounter = pageCounter.clone(),
        deleteAllPagesAlertDialog = deleteAllPagesAlertDialog.clone(),
        deletePageAlertDialog = deletePageAlertDialog.clone()
    )

    // Writes each property under the same key the map constructor reads. The result can therefore
    // be fed back through the JSONObject constructor to rebuild an equal set of keys. The config
    // argument goes to every nested toJson except the color and the Boolean.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            // Stored as a plain JSON boolean. The map constructor casts this key straight to
            // Boolean, so any other type would fail on the way back in.
            put("enabled", enabled)
            put("topBarTitle", topBarTitle.toJson(config))
            put("topBarMoreButton", topBarMoreButton.toJson(config))
            put("topBarBackButton", topBarBackButton.toJson(config))
            // morePopup, zoomOverlay and bottomBar use this file's own review types, and each one
            // writes its own JSON shape.
            put("morePopup", morePopup.toJson(config))
            put("zoomButton", zoomButton.toJson(config))
            put("zoomOverlay", zoomOverlay.toJson(config))
            // Unlike the other members, this call takes no config. The map constructor casts this
            // key to String, so a round trip depends on this call producing a string.
            put("backgroundColor", backgroundColor.toJson())
            put("bottomBar", bottomBar.toJson(config))
            put("switchNextPageButton", switchNextPageButton.toJson(config))
            put("switchPreviousPageButton", switchPreviousPageButton.toJson(config))
            put("pageCounter", pageCounter.toJson(config))
            put("deleteAllPagesAlertDialog", deleteAllPagesAlertDialog.toJson(config))
            // Both alert dialogs use the same GalleroAlertDialog type and differ only in their
            // values. The delete-all dialog's defaults hide its action button, while the
            // single-page dialog's defaults show one.
            put("deletePageAlertDialog", deletePageAlertDialog.toJson(config))
        }

    // Zero means the parcel holds no file descriptors or other special objects.
    override fun describeContents(): Int = 0

    // The order of these writes is the format of the parcel. createFromParcel reads the fields
    // back in exactly this order. Inserting, removing or reordering a field on one side without
    // the other shifts every later read. That either throws or fills fields with the wrong data.
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // The Boolean is stored as 1 or 0. The reader treats any non-zero int as true.
        writeInt(if (enabled) 1 else 0)
        // writeParcelable records the class name before the object's data. That lets
        // readParcelable rebuild the right type with the given class loader, and a missing value
        // comes back as null.
        writeParcelable(topBarTitle, flags)
        writeParcelable(topBarMoreButton, flags)
        writeParcelable(topBarBackButton, flags)
        // Writes the popup's data inline, with no class name in front. The reader must therefore
        // call ReviewMorePopupMenu.CREATOR directly at this point. Switching this line to
        // writeParcelable without changing the reader would make the reader misread every field
        // that follows.
        morePopup.writeToParcel(this, flags)
        writeParcelable(zoomButton, flags)
        // Inline write with no class header, like morePopup. It is matched by ZoomOverlay.CREATOR
        // in the reader.
        zoomOverlay.writeToParcel(this, flags)
        writeParcelable(backgroundColor, flags)
        // Inline write with no class header, like morePopup. It is matched by
        // ReviewBottomBarConfiguration.CREATOR in the reader.
        bottomBar.writeToParcel(this, flags)
        writeParcelable(switchNextPageButton, flags)
        writeParcelable(switchPreviousPageButton, flags)
        writeParcelable(pageCounter, flags)
        writeParcelable(deleteAllPagesAlertDialog, flags)
        writeParcelable(deletePageAlertDialog, flags)
        // with returns its last expression, and writeToParcel must return Unit. Without this line,
        // the result of the last writeParcelable call would become the return value.
        Unit
    }

    // Rebuilds instances from a Parcel. The Android framework reaches it through the CREATOR field
    // in the companion.
    class Creator : Parcelable.Creator<ReviewScreenConfiguration> {
        /**
         * Kotlin evaluates arguments in the order they are written at the call site, even when
         * they are named. That source order is what keeps each read in step with the matching
         * write. Keep the arguments in the same order as the write calls.
         */
        override fun createFromParcel(parcel: Parcel): ReviewScreenConfiguration = with(parcel) {
            // Each readParcelable infers its target type from the parameter it fills.
            // requireNotNull throws IllegalArgumentException if the parcel held null at that
            // position, which writeToParcel never does for these non-null properties. Inline
            // fields such as morePopup skip the class loader and go straight to their type's
            // CREATOR.
            ReviewScreenConfiguration(
                enabled = readInt() != 0,
                topBarTitle = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                ),
                topBarMoreButton = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                ),
                topBarBackButton = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                ),
                morePopup = ReviewMorePopupMenu.CREATOR.createFromParcel(parcel),
                zoomButton = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader,
                    )
                ),
                zoomOverlay = ZoomOverlay.CREATOR.createFromParcel(parcel),
                backgroundColor = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                ),
                bottomBar = ReviewBottomBarConfiguration.CREATOR.createFromParcel(parcel),
                switchNextPageButton = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                ),
                switchPreviousPageButton = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                ),
                pageCounter = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                ),
                deleteAllPagesAlertDialog = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                ),
                deletePageAlertDialog = requireNotNull(
                    readParcelable(
                        ReviewScreenConfiguration::class.java.classLoader
                    )
                )
            )
        }

        /**
         * Creates an array of the requested size with every slot null. The framework fills it when
         * it reads arrays of this type.
         */
        override fun newArray(size: Int): Array<ReviewScreenConfiguration?> = arrayOfNulls(size)
    }
}
