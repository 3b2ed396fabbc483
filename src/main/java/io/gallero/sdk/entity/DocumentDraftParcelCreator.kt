/*
 * Rebuilds a DocumentDraft by reading the document, a page count and that many pages, then the PDF
 * configuration, mirroring DocumentDraft.writeToParcel step for step.
 */
package io.gallero.sdk.entity

import android.os.Parcel
import android.os.Parcelable
import io.gallero.pdf.model.PdfConfiguration
import io.gallero.sdk.persistence.page.legacy.Page

internal class DocumentDraftParcelCreator : Parcelable.Creator<DocumentDraft> {

    override fun createFromParcel(parcel: Parcel): DocumentDraft {
        val document = Document.CREATOR.createFromParcel(parcel)

        val pages = mutableListOf<Page>()
        val pagesCount = parcel.readInt()
        for (i in 0 until pagesCount) {
            pages.add(Page.CREATOR.createFromParcel(parcel))
        }
        // Resolves the configuration class with DocumentDraft's class loader; the non-null
        // assertion throws if the parcel holds null at this position.
        val pdfConfig: PdfConfiguration = parcel.readParcelable(DocumentDraft::class.java.classLoader)!!
        return DocumentDraft(
                document = document,
                pages = pages,
                pdfConfig = pdfConfig
        )
    }

    override fun newArray(size: Int): Array<DocumentDraft?> {
        return arrayOfNulls(size)
    }
}
