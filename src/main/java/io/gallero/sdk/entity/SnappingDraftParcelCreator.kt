/*
 * Rebuilds a SnappingDraft by reading a page count and that many pages, then the name and the
 * combine flag, in the order SnappingDraft.writeToParcel writes them.
 */
package io.gallero.sdk.entity

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.persistence.page.legacy.Page

internal class SnappingDraftParcelCreator : Parcelable.Creator<SnappingDraft> {

    override fun createFromParcel(parcel: Parcel): SnappingDraft {
        val pages = mutableListOf<Page>()
        val pagesCount = parcel.readInt()
        for (i in 0 until pagesCount) {
            pages.add(Page.CREATOR.createFromParcel(parcel))
        }
        val documentName = parcel.readString()
        // Any nonzero value reads as true, matching the 1 written for a combined draft.
        val isCombined: Boolean = parcel.readInt() != 0
        return SnappingDraft(
                pages = pages,
                documentName = documentName,
                isCombined = isCombined
        )
    }

    override fun newArray(size: Int): Array<SnappingDraft?> {
        return arrayOfNulls(size)
    }
}
