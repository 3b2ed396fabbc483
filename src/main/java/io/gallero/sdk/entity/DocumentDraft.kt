/*
 * Bundles a document with its pages and PDF settings so the whole draft can travel through a
 * Parcel. writeToParcel writes the document, then a page count followed by each page, then the PDF
 * configuration, and DocumentDraftParcelCreator must read them back in exactly that order.
 */
package io.gallero.sdk.entity

import android.os.Parcel
import android.os.Parcelable
import io.gallero.pdf.model.PdfConfiguration
import io.gallero.sdk.persistence.page.legacy.Page
import annotations.ApiModel

@ApiModel
data class DocumentDraft(

        /**
         * Document model
         */
        @JvmField
        val document: Document,

        /**
         * List of pages that belongs to the document
         */
        @JvmField
        val pages: List<Page>,

        /**
         * PDF configuration
         */
        @JvmField
        var pdfConfig: PdfConfiguration = PdfConfiguration.default()

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Document.equals compares ids only, so two drafts whose documents share an id but differ in
     * name or OCR text still count as equal when pages and configuration match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentDraft) return false

        if (document != other.document) return false
        if (pages != other.pages) return false
        if (pdfConfig != other.pdfConfig) return false

        return true
    }

    /**
     * Mixes the same three fields that equals checks, so equal drafts always hash alike.
     */
    override fun hashCode(): Int {
        var result = document.hashCode()
        result = 31 * result + pages.hashCode()
        result = 31 * result + pdfConfig.hashCode()
        return result
    }

    override fun toString(): String {
        return "DocumentDraft(document=$document, pages=$pages, pdfConfig=$pdfConfig)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        document.writeToParcel(out, flags)

        out.writeInt(pages.size)
        for (page in pages) {
            page.writeToParcel(out, flags)
        }

        out.writeParcelable(pdfConfig, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDraft> = DocumentDraftParcelCreator()
    }
}
