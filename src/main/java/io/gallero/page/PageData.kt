/*
 * Holds one page's metadata and converts it between three forms. The forms are a JSON-style map or
 * JSONObject (read by the secondary constructors, written by toJson), an Android Parcel (read by
 * CREATOR, written by writeToParcel), and an independent copy made by clone. The map constructor
 * and toJson share the same keys, and JSONObject.NULL stands for an absent optional value. A
 * parcel stores no field names, so CREATOR must read fields in exactly the order writeToParcel
 * writes them.
 */
package io.gallero.page

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import json.JsonMapConverter
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.imagefilters.ParametricFilter
import io.gallero.sdk.process.DocumentQuality
import org.json.JSONArray
import org.json.JSONObject

@ApiModel
data class PageData(
  var uuid: String,
  var filters: List<ParametricFilter>? = null,
  var polygon: List<PointF> = listOf(),
  var documentDetectionStatus: DocumentDetectionStatus? = null,
  var documentQuality: DocumentQuality? = null,
  var source: PageImageSource? = null,
  var originalImageURI: String,
  var documentImageURI: String? = null,
  var unfilteredDocumentImageURI: String? = null,
  var documentImagePreviewURI: String? = null
) : Parcelable {

  // Enum values that cannot be parsed are read as null instead of failing.
  constructor(source: Map<String, Any?>) : this(
    source.getValue("uuid") as String,
    if (source.containsKey("filters")) {
      // Both a missing key and an explicit JSONObject.NULL give null filters, so either form of
      // absence reads the same.
      if (source["filters"] != JSONObject.NULL) {
        (source["filters"] as List<Map<String, Any?>>).map { ParametricFilter(it) }.toList()
      } else {
        null
      }
    } else {
      null
    },
    if (source.containsKey("polygon")) {
      (source["polygon"] as List<Map<String, Any?>>).map {
        // Coordinates are cast to Number, so integer or fractional JSON values both work; for
        // example, x = 3 becomes 3.0f. A point without x or y makes the cast throw.
        PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat())
      }.toList()
    } else {
      // A missing polygon becomes an empty list, so the property is never null.
      listOf()
    },
    if (source.containsKey("documentDetectionStatus")) {
      kotlin.runCatching {
        if (source["documentDetectionStatus"] != JSONObject.NULL) {
          // Because this sits inside runCatching, a value that is not a String is also read as
          // null.
          DocumentDetectionStatus.fromJson(source["documentDetectionStatus"] as String)
        } else {
          null
        }
      }.getOrNull()
    } else {
      null
    },
    if (source.containsKey("documentQuality")) {
      kotlin.runCatching {
        if (source["documentQuality"] != JSONObject.NULL) {
          DocumentQuality.fromJson(source["documentQuality"] as String)
        } else {
          null
        }
      }.getOrNull()
    } else {
      null
    },
    if (source.containsKey("source")) {
      kotlin.runCatching {
        if (source["source"] != JSONObject.NULL) {
          PageImageSource.fromJson(source["source"] as String)
        } else {
          null
        }
      }.getOrNull()
    } else {
      null
    },
    source.getValue("originalImageURI") as String,
    if (source.containsKey("documentImageURI")) {
      // As with filters, a missing key and JSONObject.NULL both give null.
      if (source["documentImageURI"] != JSONObject.NULL) source["documentImageURI"] as String else null
    } else {
      null
    },
    if (source.containsKey("unfilteredDocumentImageURI")) {
      if (source["unfilteredDocumentImageURI"] != JSONObject.NULL) source["unfilteredDocumentImageURI"] as String else null
    } else {
      null
    },
    if (source.containsKey("documentImagePreviewURI")) {
      if (source["documentImagePreviewURI"] != JSONObject.NULL) source["documentImagePreviewURI"] as String else null
    } else {
      null
    },
  )

  /**
   * Converts the object to a map first, so JSON input follows exactly the same parsing rules as
   * map input.
   */
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  /**
   * Filters are copied through their own clone and every point becomes a new PointF, so changing
   * the copy's points or filters leaves this page untouched. Strings and enum values are shared
   * because they cannot change.
   */
  fun clone(): PageData {
    return PageData(
      uuid,
      filters?.map { it.clone() },
      polygon.map { PointF(it.x, it.y) },
      documentDetectionStatus,
      documentQuality,
      source,
      originalImageURI,
      documentImageURI,
      unfilteredDocumentImageURI,
      documentImagePreviewURI
    )
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PageData> = object : Parcelable.Creator<PageData> {
      override fun createFromParcel(parcel: Parcel): PageData {
        return PageData(
          uuid = parcel.readString()!!,
          filters = if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            mutableListOf<ParametricFilter>().apply {
              repeat(size) {
                add(parcel.readParcelable(PageData::class.java.classLoader)!!)
              }
            }
          } else {
            null
          },
          polygon = mutableListOf<PointF>().apply {
            val size = parcel.readInt()
            repeat(size) {
              add(parcel.readParcelable(PageData::class.java.classLoader)!!)
            }
          },
          documentDetectionStatus = if (parcel.readInt() != 0) {
            // In a parcel, enums travel by their name and are restored with valueOf, unlike JSON,
            // which uses fromJson and toJson.
            DocumentDetectionStatus.valueOf(parcel.readString()!!)
          } else {
            null
          },
          documentQuality = if (parcel.readInt() != 0) {
            DocumentQuality.valueOf(parcel.readString()!!)
          } else {
            null
          },
          source = if (parcel.readInt() != 0) {
            PageImageSource.valueOf(parcel.readString()!!)
          } else {
            null
          },
          originalImageURI = parcel.readString()!!,
          documentImageURI = parcel.readString(),
          unfilteredDocumentImageURI = parcel.readString(),
          documentImagePreviewURI = parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<PageData?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Every key is always written, with JSONObject.NULL for null values, so the output can be read
   * back by the map constructor. The polygon is written as x/y objects, the same shape that the
   * map constructor parses.
   */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
    return JSONObject().apply {
      put("uuid", uuid)
      put("filters", filters?.let { JSONArray().apply { it.map { i -> i.toJson(config) }.forEach { put(it) } } } ?: JSONObject.NULL)
      put("polygon", JSONArray().apply {
        polygon.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) }
      })
      put("documentDetectionStatus", documentDetectionStatus?.toJson() ?: JSONObject.NULL)
      put("documentQuality", documentQuality?.toJson() ?: JSONObject.NULL)
      put("source", source?.toJson() ?: JSONObject.NULL)
      put("originalImageURI", originalImageURI)
      put("documentImageURI", documentImageURI ?: JSONObject.NULL)
      put("unfilteredDocumentImageURI", unfilteredDocumentImageURI ?: JSONObject.NULL)
      put("documentImagePreviewURI", documentImagePreviewURI ?: JSONObject.NULL)
    }
  }

  /**
   * No file descriptors are written, so this returns 0.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * The field order and the 0/1 null flags here must stay in step with createFromParcel, or every
   * later read shifts.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(uuid)
    if (filters == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(filters!!.size)
      filters?.forEach { parcel.writeParcelable(it, flags) }
    }
    // The size is written without a flag because the polygon is never null.
    parcel.writeInt(polygon.size)
    polygon.forEach { parcel.writeParcelable(it, flags) }
    if (documentDetectionStatus == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeString(documentDetectionStatus!!.name)
    }
    if (documentQuality == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeString(documentQuality!!.name)
    }
    if (source == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeString(source!!.name)
    }
    // Nullable strings are written directly, because writeString accepts null and readString gives
    // it back.
    parcel.writeString(originalImageURI)
    parcel.writeString(documentImageURI)
    parcel.writeString(unfilteredDocumentImageURI)
    parcel.writeString(documentImagePreviewURI)
  }
}
