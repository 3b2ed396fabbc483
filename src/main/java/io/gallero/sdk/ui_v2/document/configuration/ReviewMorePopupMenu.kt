/*
 * Holds the background color and two menu items, "reorder pages" and "delete all", for the review
 * screen's More popup menu. Each default refers to a "?"-prefixed key rather than a literal value.
 * An instance can be built from explicit values, from a string-keyed map, or from a JSONObject
 * that is first turned into such a map. It leaves through toJson, clone or a Parcel. writeToParcel
 * and CREATOR must agree on a single field order: backgroundColor, then reorderPages, then
 * deleteAll.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.PopupMenuItem
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import json.JsonMapConverter
import org.json.JSONObject

/**
 * Configuration for the "More" popup menu shown in the review screen.
 */
@Stable
data class ReviewMorePopupMenu(
    /** Background color of the review "More" popup menu. */
    var backgroundColor: GalleroColor = GalleroColor(
        "?sbColorSurface",
        false,
    ),
    /** "Reorder" popup menu item in the review "More" popup menu. */
    var reorderPages: PopupMenuItem = PopupMenuItem(
        title =
            StyledText(
                text = "?reviewScreenReorderPagesButtonTitle",
                color =
                    GalleroColor(
                        "?sbColorOnSurface",
                        false,
                    ),
            ),
        accessibilityDescription = "?accessibilityDescriptionReviewReorderPagesButton",
        icon =
            IconStyle(
                color =
                    GalleroColor(
                        "?sbColorOnSurface",
                        false,
                    ),
            ),
    ),
    /** "Delete all" popup menu item in the review "More" popup menu. */
    var deleteAll: PopupMenuItem = PopupMenuItem(
        title =
            StyledText(
                text = "?reviewScreenDeleteAllButtonTitle",
                color =
                    GalleroColor(
                        "?sbColorNegative",
                        false,
                    ),
            ),
        accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllButton",
        icon =
            IconStyle(
                color =
                    GalleroColor(
                        "?sbColorNegative",
                        false,
                    ),
            ),
    ),
) : Parcelable {
    /**
     * default() builds a new instance from the primary constructor's defaults, so each call
     * returns a separate mutable object.
     */
    companion object {
        @JvmStatic
        fun default(): ReviewMorePopupMenu =
            ReviewMorePopupMenu()

        @JvmField
        val CREATOR = object : Parcelable.Creator<ReviewMorePopupMenu> {
            // Reads the three values by position, in the order writeToParcel wrote them. Each `!!`
            // throws if a read yields null, for example on a parcel that holds a null entry.
            override fun createFromParcel(parcel: Parcel): ReviewMorePopupMenu =
                ReviewMorePopupMenu(
                    parcel.readParcelable(ReviewMorePopupMenu::class.java.classLoader)!!,
                    parcel.readParcelable(ReviewMorePopupMenu::class.java.classLoader)!!,
                    parcel.readParcelable(ReviewMorePopupMenu::class.java.classLoader)!!,
                )

            // Returns an array of nulls of the requested size, which the Parcelable framework
            // fills in later.
            override fun newArray(size: Int): Array<ReviewMorePopupMenu?> {
                return arrayOfNulls(size)
            }
        }
    }

    /** Creates a conf-map based configuration object. */
    constructor(
        source: Map<String, Any?>,
    ) : this(
        backgroundColor =
            if (source.containsKey("backgroundColor")) {
                // A key that is present but holds null or a non-String value makes this cast
                // throw. It does not fall back to the default, because only a missing key selects
                // the else branch.
                GalleroColor(
                    source["backgroundColor"] as String,
                    false,
                )
            } else {
                // Repeats the primary constructor's default, so changing one default means
                // changing it in both places.
                GalleroColor(
                    "?sbColorSurface",
                    false,
                )
            },
        reorderPages =
            if (source.containsKey("reorderPages")) {
                // The cast only checks that the value is a Map, not its key types. PopupMenuItem's
                // map constructor then reads the nested entries.
                PopupMenuItem(
                    source["reorderPages"] as Map<String, Any?>,
                )
            } else {
                // Mirrors the primary constructor's reorderPages default, which keeps a map
                // without "reorderPages" equal to default().
                PopupMenuItem(
                    title =
                        StyledText(
                            text = "?reviewScreenReorderPagesButtonTitle",
                            color =
                                GalleroColor(
                                    "?sbColorOnSurface",
                                    false,
                                ),
                        ),
                    accessibilityDescription = "?accessibilityDescriptionReviewReorderPagesButton",
                    icon =
                        IconStyle(
                            color =
                                GalleroColor(
                                    "?sbColorOnSurface",
                                    false,
                                ),
                        ),
                )
            },
        deleteAll =
            if (source.containsKey("deleteAll")) {
                // Same rule as reorderPages: a nested map is required, and a value that is not a
                // map makes the cast throw.
                PopupMenuItem(
                    source["deleteAll"] as Map<String, Any?>,
                )
            } else {
                // Mirrors the primary constructor's deleteAll default, including the
                // "?sbColorNegative" title and icon color.
                PopupMenuItem(
                    title =
                        StyledText(
                            text = "?reviewScreenDeleteAllButtonTitle",
                            color =
                                GalleroColor(
                                    "?sbColorNegative",
                                    false,
                                ),
                        ),
                    accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllButton",
                    icon =
                        IconStyle(
                            color =
                                GalleroColor(
                                    "?sbColorNegative",
                                    false,
                                ),
                        ),
                )
            },
    )

    /** Creates a JSON-based configuration object. */
    constructor(
        json: JSONObject,
    ) : this(
        JsonMapConverter.toMap(
            json,
        ),
    )

    /** Obtains a JSON representation of this configuration object. */
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default(),
    ): JSONObject =
        JSONObject().apply {
            // The color is serialized without the config argument, while the two menu items below
            // receive it.
            put(
                "backgroundColor",
                this@ReviewMorePopupMenu.backgroundColor.toJson(),
            )
            // Passing config lets PopupMenuItem apply the same serialization options to its nested
            // fields.
            put(
                "reorderPages",
                this@ReviewMorePopupMenu.reorderPages.toJson(config),
            )
            put(
                "deleteAll",
                this@ReviewMorePopupMenu.deleteAll.toJson(config),
            )
        }

    /** Obtains a cloned deep copy of this configuration object. */
    fun clone(): ReviewMorePopupMenu =
        ReviewMorePopupMenu(
            backgroundColor = GalleroColor(backgroundColor.value),
            reorderPages = reorderPages.clone(),
            deleteAll = deleteAll.clone(),
        )

    /**
     * Returns 0 because no field writes a file descriptor.
     */
    override fun describeContents() =
        0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        // The writes must stay in the same order as the reads in createFromParcel. Swapping two of
        // them would give the restored fields each other's values.
        out.writeParcelable(
            this@ReviewMorePopupMenu.backgroundColor,
            flags,
        )
        out.writeParcelable(
            this@ReviewMorePopupMenu.reorderPages,
            flags,
        )
        out.writeParcelable(
            this@ReviewMorePopupMenu.deleteAll,
            flags,
        )
    }
}// ReviewMorePopupMenu
