package io.gallero.sdk.entity

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel

/**
 * Entity which holds the necessary information of a document.
 */
@ApiModel
data class Document(
        /**
         * Id of the document.
         */
        @JvmField
        var id: String = "",

        /**
         * Name of the document.
         */
        @JvmField
        var name: String = "",

        /**
         * Date of the document.
         */
        @JvmField
        var date: Long = 0,

        /**
         * The number of pages the document has.
         */
        @JvmField
        var pagesCount: Int = 0,

        /**
         * Size of the document.
         */
        @JvmField
        var size: Long = -1,

        /**
         * Uri string of the document thumbnail.
         */
        @JvmField
        var thumbnailUri: String? = null,

        /**
         * Status of the document OCR process.
         */
        @JvmField
        var ocrStatus: OcrStatus = OcrStatus.NOT_SCHEDULED,

        /**
         * Language by which document OCR was processed.
         */
        @JvmField
        var language: Language? = null,

        /**
         * Recognized text of the document.
         */
        @JvmField
        var ocrText: String? = null,

        /**
         * Type of the document.
         */
        @JvmField
        var documentType: DocumentType = DocumentType.UNKNOWN

) : Parcelable {

    /**
     * Equality uses only the id, so two documents with the same id are equal even when their name,
     * pages or OCR state differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Document) return false
        return id == other.id
    }

    override fun describeContents(): Int {
        return 0
    }

    // Based on the id only, as equals compares the ids only
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "Document(id=$id, name=$name, date=$date, pagesCount=$pagesCount, size=$size, thumbnailUri=$thumbnailUri, ocrStatus=$ocrStatus, language=$language, ocrText=$ocrText, documentType=$documentType)"
    }

    /**
     * The field order here must match DocumentParcelCreator exactly, because the parcel carries no
     * field names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeLong(date)
        out.writeInt(pagesCount)
        out.writeLong(size)
        out.writeString(thumbnailUri)
        // Enums are written by constant name, so renaming a constant makes older parcels fail on
        // read.
        out.writeString(ocrStatus.name)
        // Language is nullable, so a 0/1 flag comes first and the name follows only when the flag
        // is 1.
        if (language == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(language!!.name)
        }
        out.writeString(ocrText)
        out.writeString(documentType.name)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Document> = DocumentParcelCreator()
    }

}
