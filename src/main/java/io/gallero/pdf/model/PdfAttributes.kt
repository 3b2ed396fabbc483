package io.gallero.pdf.model

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import org.json.JSONObject

/**
 * PDF attributes used to be included in the created PDF file.
 */
data class PdfAttributes(
        /**
         * An attribute specifying the document author.
         */
        var author: String = "Created with Gallero SDK",

        /**
         * An attribute specifying the document creator.
         */
        var creator: String = "",

        /**
         * An attribute specifying the document title.
         */
        var title: String = "",

        /**
         * An attribute specifying the document subject.
         */
        var subject: String = "",

        /**
         * An attribute specifying the document keyword.
         */
        var keywords: String = "",

        ) : Parcelable {

    /**
     * An absent key keeps the default; a present key whose value is null or not a String makes the
     * cast throw.
     */
    constructor(source: Map<String, Any?>) : this(
            author = if (source.containsKey("author")) source["author"] as String else "Created with Gallero SDK",
            creator = if (source.containsKey("creator")) source["creator"] as String else "",
            title = if (source.containsKey("title")) source["title"] as String else "",
            subject = if (source.containsKey("subject")) source["subject"] as String else "",
            keywords = if (source.containsKey("keywords")) source["keywords"] as String else ""
    )

    constructor(json: JSONObject) : this(source = json.toMap())

    /**
     * Create a duplicate of this object.
     *
     * @return the created duplicated of this object as a [PdfAttributes] instance
     */
    fun clone() = PdfAttributes(author,
        creator,
        title,
        subject,
        keywords
    )

    /**
     * All five keys are always written, even when empty, so no field depends on the reader's
     * defaults.
     */
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject = JSONObject().apply {
        put("author", author)
        put("creator", creator)
        put("title", title)
        put("subject", subject)
        put("keywords", keywords)
    }

    /**
     * Zero means no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel; .let { Unit } discards the Parcel
     * returned by apply to satisfy the Unit return type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.apply {
        writeString(author)
        writeString(creator)
        writeString(title)
        writeString(subject)
        writeString(keywords)
    } .let { Unit }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PdfAttributes> = object : Parcelable.Creator<PdfAttributes> {
            override fun createFromParcel(parcel: Parcel): PdfAttributes {
                // Reads in the same order as writeToParcel; the non-null assertions hold because
                // only non-null Strings are written.
                return PdfAttributes(
                    author = parcel.readString()!!,
                    creator = parcel.readString()!!,
                    title = parcel.readString()!!,
                    subject = parcel.readString()!!,
                    keywords = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<PdfAttributes?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Create a default pdf attributes object.
         *
         * @return the created default pdf attributes object
         */
        @JvmStatic
        fun default() = PdfAttributes()
    }

}
