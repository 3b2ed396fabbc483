package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

/**
 * Provides basic properties and methods for [ViewFinderConfiguration] and [PermanentViewFinderConfiguration].
 */
@Stable
sealed class BaseViewFinderConfiguration : Parcelable {

    /**
     * The invoke factory picks the subclass from the `_type` entry. A map whose `_type` is missing
     * or unrecognized throws IllegalArgumentException, so serialized maps must carry the name the
     * subclass reports.
     */
    public companion object {
        @JvmStatic
        fun viewFinderConfiguration(): ViewFinderConfiguration = ViewFinderConfiguration()

        /** Creates the concrete finder configuration named by the `_type` entry of the map. */
        @JvmStatic
        operator fun invoke(
            source: Map<String, Any?>
        ): BaseViewFinderConfiguration = when (source["_type"]) {
            "ViewFinderConfiguration" -> ViewFinderConfiguration(
                source
            )
            "PermanentViewFinderConfiguration" -> PermanentViewFinderConfiguration(
                source
            )
            else -> throw IllegalArgumentException("Unknown child class name: " + source["_type"])
        }

        @JvmStatic
        fun permanentViewFinderConfiguration(): PermanentViewFinderConfiguration = PermanentViewFinderConfiguration()
    }

    /**
     * Overlay color for rest of the surface apart from finder rectangle.
     */
    public abstract var overlayColor: GalleroColor

    /**
     * Defines the aspect ratio of the finder view.
     */
    public abstract var aspectRatio: AspectRatio
    /**
     * Defines the minimumInsets between finder view and edges of the camera container.
     */
    public abstract var minimumInsets: EdgeInsets

    /**
     * Defines the preferred height of the finder view.
     */
    public abstract var preferredHeight: Double

    public abstract var style: FinderStyle

    /// Finder view type.
    public abstract val _type: String

    /**
     * Declared on the sealed base so callers holding either subclass can copy it without checking
     * its type.
     */
    public abstract fun clone(): BaseViewFinderConfiguration

    /**
     * Overrides inherit this default argument, because Kotlin does not let an override declare its
     * own default value.
     */
    @Throws(JSONException::class)
    public abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject
}
