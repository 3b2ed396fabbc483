package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject

/**
 * Representation of a cropping result.
 *
 * @param documentUuid document UUID of used document
 * @param pageUuid page UUID of page resp. document's page, on which cropping has been done
 * @param errorMessage optional error message, occured during cropping. If no error than null
 */
@ApiModel
data class CroppingResult(
    /**
     * Document UUID.
     */
    val documentUuid: String,
    /**
     * Page UUID on which cropping has been done.
     */
    val pageUuid: String,
    /**
     * Optional error message, occured during cropping. If no error than null
     */
    val errorMessage: String? = null
) : Parcelable {

    /**
     * Creates an instance from a map of values.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue(CroppingResult::documentUuid.name) as String,
        source.getValue(CroppingResult::pageUuid.name) as String,
        if (source.containsKey(CroppingResult::errorMessage.name) && source[CroppingResult::errorMessage.name] != JSONObject.NULL) {
            // A value present but not a String throws ClassCastException, while an absent key or
            // JSONObject.NULL yields null.
            source[CroppingResult::errorMessage.name] as String
        } else {
            null
        }
    )

    /**
     * Creates an instance from a JSON object.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Returns copy of the [CroppingResult].
     *
     * @return new instance of [CroppingResult]
     */
    fun clone() = CroppingResult(
        documentUuid = this.documentUuid,
        pageUuid = this.pageUuid,
        errorMessage = this.errorMessage
    )

    /**
     * @suppress
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put(CroppingResult::documentUuid.name, this@CroppingResult.documentUuid)
            put(CroppingResult::pageUuid.name, this@CroppingResult.pageUuid)
            // Writes JSONObject.NULL instead of null so the key stays present, since
            // JSONObject.put with null removes it; the map constructor turns NULL back into null.
            put(CroppingResult::errorMessage.name, this@CroppingResult.errorMessage ?: JSONObject.NULL)
        }

    /**
     * @suppress
     */
    override fun describeContents(): Int = 0

    /**
     * @suppress
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // Fields are written in this order and read back in the same order by CREATOR; changing
        // one requires changing the other.
        writeString(documentUuid)
        writeString(pageUuid)
        writeString(errorMessage)
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<CroppingResult> = object : Parcelable.Creator<CroppingResult> {
            override fun createFromParcel(parcel: Parcel): CroppingResult = with(parcel) {
                // A null read for either UUID throws here; errorMessage may be null.
                CroppingResult(documentUuid = readString()!!, pageUuid = readString()!!, errorMessage = readString())
            }

            override fun newArray(size: Int): Array<CroppingResult?> = arrayOfNulls(size)
        }

    }

}
