package io.gallero.sdk.core

import android.os.Parcelable
import json.JsonMapConverter
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonObjectFactory
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * The [ImageRefPoolSnapshot] class is a model representing the state of the [ImageRefPool].
 * @property imageRefProfiles List of [ImageRefProfile] provide information about [ImageRef]s,
 * whose data is currently loaded into the pool.
 * @property totalMemoryConsumption The total amount of memory consumed by the pooled [ImageRef]s.
 * @see ImageRefPool
 * @see ImageRef
 * @see [JsonMapConverter]
 */
@Parcelize
data class ImageRefPoolSnapshot(
    var imageRefProfiles: List<ImageRefProfile>,
    var totalMemoryConsumption: Long = 0
) : Parcelable {
    /**
     * "imageRefProfiles" is required: getValue throws if the key is missing, and a non-list value
     * or non-map element fails the cast. A missing "totalMemoryConsumption" becomes 0, but a
     * present null fails the Number cast. Any Number is accepted, so 12.0 becomes 12.
     */
    constructor(source: Map<String, Any?>) : this(
        (source.getValue("imageRefProfiles") as List<Any?>).map { ImageRefProfile(it as Map<String, Any?>) }.toMutableList(),
        if (source.containsKey("totalMemoryConsumption")) (source["totalMemoryConsumption"] as Number).toLong() else 0
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Deep clone the object, all the data will be copied, no references.
     *
     * @return new [ImageRefPoolSnapshot] instance with the same data.
     */
    fun clone(): ImageRefPoolSnapshot {
        val srcData = this
        // Each profile is cloned, so the copy shares no list or profile objects with this one.
        val dstData: ImageRefPoolSnapshot = ImageRefPoolSnapshot(
            imageRefProfiles = srcData.imageRefProfiles.map { it.clone() },
            totalMemoryConsumption = srcData.totalMemoryConsumption
        )
        return dstData
    }

    /**
     * Serialize this object to plain JSON object.
     *
     * @param toJsonConfiguration The configuration.
     * @return [JSONObject] instance.
     */
    fun toJson(toJsonConfiguration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JsonObjectFactory.create(toJsonConfiguration, "config").apply {
            // Profiles keep their list order and use the same configuration as this object.
            put("imageRefProfiles", JSONArray().also { list -> imageRefProfiles.forEach { item -> list.put(item.toJson(toJsonConfiguration)) } })
            put("totalMemoryConsumption", totalMemoryConsumption)
        }
    }
}
