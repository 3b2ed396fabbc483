/*
 * Holds a parcelable snapshot of one reference-counted object: its ID, creation time and two
 * reference counts. It can be built from a map or from a JSONObject, and toJson writes the same
 * four keys back out. Only uniqueId and timestampCreated are required on input; both counts
 * default to 0.
 */
package io.gallero.common

import android.os.Parcelable
import json.JsonObjectFactory
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import json.toMap
import org.json.JSONObject

/**
 * Profile of internal reference-counted object.
 */
@Parcelize
public data class RefCountedObjectProfile(
    /**
     * Unique ID of the reference-counted object.
     */
    val uniqueId: String,
    /**
     * Time when object was created.
     */
    val timestampCreated: Long,
    /**
     * Number of strong references.
     */
    val strongReferences: Int = 0,
    /**
     * Number of serialized references.
     */
    val serializedReferences: Int = 0
) : Parcelable {
    /**
     * getValue throws when uniqueId or timestampCreated is absent. Casting through Number accepts
     * either Int or Long input, so a timestampCreated of 42 stored as an Int becomes 42L. An
     * absent count key yields 0.
     */
    public constructor(source: Map<String, Any?>) : this(
        source.getValue("uniqueId") as String,
        (source.getValue("timestampCreated") as Number).toLong(),
        if (source.containsKey("strongReferences")) (source["strongReferences"] as Number).toInt() else 0,
        if (source.containsKey("serializedReferences")) (source["serializedReferences"] as Number).toInt() else 0
    )

    /**
     * Converts the JSON to a map first, so the key rules of the map constructor apply unchanged.
     */
    public constructor(json: JSONObject) : this(json.toMap()) {
    }

    /**
     * Serialize this [RefCountedObjectProfile] to [JSONObject].
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JsonObjectFactory.create(config, "config")

        // These key names match the ones the map constructor reads, so its output can be fed back
        // into the JSONObject constructor.
        json.put("uniqueId", uniqueId)
        json.put("timestampCreated", timestampCreated)
        json.put("strongReferences", strongReferences)
        json.put("serializedReferences", serializedReferences)

        return json
    }

    /**
     * Create deep copy of this [RefCountedObjectProfile].
     */
    public fun copy(): RefCountedObjectProfile =
        RefCountedObjectProfile(
            this.uniqueId,
            this.timestampCreated,
            this.strongReferences,
            this.serializedReferences
        )
}
