package io.gallero.sdk.core

import android.os.Parcelable
import json.JsonMapConverter
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonObjectFactory
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * The [ImageRefPoolSnapshotsDiff] class is a model representing the diff between two [ImageRefPoolSnapshot]s.
 * @property removed The list of IDs of [ImageRef]s, whose data was present in the 'initial' [ImageRefPoolSnapshot],
 * but NOT present in the given 'next' [ImageRefPoolSnapshot].
 * @property added The list of IDs of [ImageRef]s, whose data was NOT present in the 'initial' [ImageRefPoolSnapshot],
 * but present in the given 'next' [ImageRefPoolSnapshot].
 * @property modified The list of IDs of [ImageRef]s that are modified between the 'initial'
 * [ImageRefPoolSnapshot] and the given 'next' [ImageRefPoolSnapshot].
 * @property totalMemoryConsumptionDiff Calculated difference between `totalMemoryConsumption` of the given
 * 'next' [ImageRefPoolSnapshot] and `totalMemoryConsumption` of the 'initial' [ImageRefPoolSnapshot].
 * @see ImageRefPoolSnapshot
 * @see [JsonMapConverter]
 */
@Parcelize
data class ImageRefPoolSnapshotsDiff(
    var totalMemoryConsumptionDiff: Long = 0,
    var removed: List<String>,
    var added: List<String>,
    var modified: List<String>
) : Parcelable {
    /**
     * All three ID lists are required, and every element must be a String, otherwise getValue or
     * the cast throws. Only the memory diff may be absent, and then it is 0. Each list is a new
     * mutable list, not the one held in the source map.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("totalMemoryConsumptionDiff")) (source["totalMemoryConsumptionDiff"] as Number).toLong() else 0,
        (source.getValue("removed") as List<Any?>).map { it as String }.toMutableList(),
        (source.getValue("added") as List<Any?>).map { it as String }.toMutableList(),
        (source.getValue("modified") as List<Any?>).map { it as String }.toMutableList()
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Deep clone the object, all the data will be copied, no references.
     *
     * @return new [ImageRefPoolSnapshotsDiff] instance with the same data.
     */
    fun clone(): ImageRefPoolSnapshotsDiff {
        val srcData = this
        // Strings are immutable, so copying each list element by element is enough for a full
        // copy. Only the list objects are new.
        val dstData: ImageRefPoolSnapshotsDiff = ImageRefPoolSnapshotsDiff(
            totalMemoryConsumptionDiff = srcData.totalMemoryConsumptionDiff,
            removed = srcData.removed.map { item -> item },
            added = srcData.added.map { item -> item },
            modified = srcData.modified.map { item -> item }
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
        // These keys match the ones the map constructor reads, and each list keeps its element
        // order.
        return JsonObjectFactory.create(toJsonConfiguration, "config").apply {
            put("totalMemoryConsumptionDiff", totalMemoryConsumptionDiff)
            put("removed", JSONArray().also { list -> removed.forEach { item -> list.put(item) } })
            put("added", JSONArray().also { list -> added.forEach { item -> list.put(item) } })
            put("modified", JSONArray().also { list -> modified.forEach { item -> list.put(item) } })
        }
    }
}
