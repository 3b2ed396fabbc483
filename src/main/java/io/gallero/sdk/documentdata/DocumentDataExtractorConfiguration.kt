/*
 * Holds the extractor's settings: a result-accumulation configuration, the names of fields to
 * exclude, an ordered list of configuration elements and a flag for returning crops. An instance
 * can be built from a map, or from a JSONObject by way of a map, and turned back into JSON with
 * the same four keys. It can also be deep-copied and sent through a Parcel. writeToParcel and
 * Creator.createFromParcel must write and read the fields in the same order, or the parcel will be
 * misread.
 */
package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.frameaccumulation.ResultAccumulationConfiguration
import json.JsonMapConverter
import org.json.JSONArray
import org.json.JSONObject

@ApiModel
data class DocumentDataExtractorConfiguration(
    var resultAccumulationConfig: ResultAccumulationConfiguration = ResultAccumulationConfiguration(),
    var fieldExcludeList: List<String> = emptyList(),
    var configurations: List<DocumentDataExtractorConfigurationElement>,
    var returnCrops : Boolean = false
) : Parcelable {

    /**
     * Only "configurations" is required, because getValue throws NoSuchElementException when it is
     * absent. Each other key falls back to its default only when the key is missing. A key that is
     * present with a null or wrongly typed value fails its cast instead of taking the default.
     */
    @Suppress("UNCHECKED_CAST")
    public constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("resultAccumulationConfig")) {
            ResultAccumulationConfiguration(source["resultAccumulationConfig"] as Map<String, Any?>)
        } else {
            ResultAccumulationConfiguration()
        },
        if (source.containsKey("fieldExcludeList")) {
            (source["fieldExcludeList"] as List<Any?>).map { it as String }.toList()
        } else {
            emptyList()
        },
        (source.getValue("configurations") as List<Any?>)
            .map { DocumentDataExtractorConfigurationElement.invoke(it as Map<String, Any?>) }
            .toList(),
        if (source.containsKey("returnCrops")) {
            source["returnCrops"] as Boolean
        } else {
            false
        }
    )

    /**
     * Delegates to the map constructor, so a JSONObject follows the same key rules:
     * "configurations" is required and the rest are optional.
     */
    public constructor(json: JSONObject) : this (source = JsonMapConverter.toMap(json))

    /**
     * Deep copy.
     */
    public fun clone(): DocumentDataExtractorConfiguration =
        DocumentDataExtractorConfiguration(resultAccumulationConfig.clone(), fieldExcludeList.map { it }, configurations.map { it.clone() }, returnCrops)

    /**
     * Compares the same four fields that hashCode combines, so equal objects always produce equal
     * hash codes.
     */
    public override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is DocumentDataExtractorConfiguration -> false
        resultAccumulationConfig != other.resultAccumulationConfig -> false
        fieldExcludeList != other.fieldExcludeList -> false
        configurations != other.configurations -> false
        returnCrops != other.returnCrops -> false
        else -> true
    }

    public override fun hashCode(): Int {
        var result = resultAccumulationConfig.hashCode()
        result = 31 * result + fieldExcludeList.hashCode()
        result = 31 * result + configurations.hashCode()
        result = 31 * result + returnCrops.hashCode()
        return result
    }


    /**
     * Creates a JSON representation of this object.
     * @param config configuration for serialization to JSON.
     * @return JSONObject representation of this object.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().also {
            it.put("resultAccumulationConfig", resultAccumulationConfig.toJson(config))
            val jsonArray = JSONArray()
            fieldExcludeList.forEach { s -> jsonArray.put(s) }
            it.put("fieldExcludeList", jsonArray)
            val jsonArrayConfig = JSONArray()
            configurations.forEach { s -> jsonArrayConfig.put(s.toJson(config)) }
            it.put("configurations", jsonArrayConfig)
            it.put("returnCrops", returnCrops)
        }

    override fun describeContents(): Int = 0

    /**
     * Writes in this order: accumulation configuration, string list, element count, each element,
     * then returnCrops as 1 or 0. createFromParcel reads in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(resultAccumulationConfig, flags)
        out.writeStringList(fieldExcludeList)
        // Element count first, then each element
        out.writeInt(configurations.size)
        for (element in configurations) {
            out.writeParcelable(element, flags)
        }
        out.writeInt(if (returnCrops) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractorConfiguration> = Creator()

    }

    class Creator : Parcelable.Creator<DocumentDataExtractorConfiguration> {

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): DocumentDataExtractorConfiguration {
            // The `!!` throws if the parcel held a null accumulation configuration. This class's
            // class loader is used to resolve the nested Parcelable types.
            val config = parcel.readParcelable<ResultAccumulationConfiguration>(DocumentDataExtractorConfiguration::class.java.classLoader)!!
            val fieldExcludeList = parcel.createStringArrayList()!!

            // The count written first says how many elements follow. A count of 2 leads to exactly
            // two readParcelable calls before returnCrops is read.
            val configurationsCount = parcel.readInt()
            val configurations = ArrayList<DocumentDataExtractorConfigurationElement?>(configurationsCount)
            repeat(configurationsCount) {
                configurations.add(parcel.readParcelable(DocumentDataExtractorConfiguration::class.java.classLoader))
            }
            val returnCrops = parcel.readInt() != 0

            return DocumentDataExtractorConfiguration(
                config,
                fieldExcludeList,
                configurations as List<DocumentDataExtractorConfigurationElement>,
                returnCrops
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as the Parcelable.Creator
         * contract expects.
         */
        override fun newArray(size: Int): Array<out DocumentDataExtractorConfiguration?> {
            return arrayOfNulls(size)
        }

    }

}
