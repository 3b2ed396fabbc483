/*
 * Holds an editable, ordered list of captured pages plus a document name and a combine flag,
 * written to a Parcel as a page count, each page, the name, then the flag. Index-checked accessors
 * throw NoPageByIndexException, while indexed addPage and deletePage by page leave checks to the
 * list.
 */
package io.gallero.sdk.entity

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.persistence.page.legacy.Page
import annotations.ApiModel

@ApiModel
class SnappingDraft(

        val pages: MutableList<Page> = ArrayList(),

        @JvmField
        var documentName: String? = null,

        @JvmField
        var isCombined: Boolean = true

) : Parcelable {

    fun addPage(page: Page) {
        pages.add(page)
    }

    /**
     * @throws NoPageByIndexException if index is not correct
     */
    @Throws(NoPageByIndexException::class)
    fun deletePage(index: Int) {
        if (pages.size == 0 || (index < 0 || index >= pages.size)) {
            throw NoPageByIndexException()
        }
        pages.removeAt(index)
    }

    /**
     * Subclasses IndexOutOfBoundsException, so callers catching that type also catch this one.
     */
    class NoPageByIndexException : IndexOutOfBoundsException()

    /**
     * @throws NoPageByIndexException if index is not correct
     */
    @Throws(NoPageByIndexException::class)
    fun getPage(index: Int): Page {
        if (pages.size == 0 || (index < 0 || index >= pages.size)) {
            throw NoPageByIndexException()
        }
        return pages[index]
    }

    fun getPosition(page: Page): Int = pages.indexOf(page)

    fun isEmpty(): Boolean = pages.isEmpty()

    /**
     * @throws NoPageByIndexException if index is not correct
     */
    @Throws(NoPageByIndexException::class)
    fun replacePage(index: Int, page: Page) {
        if (pages.size == 0 || (index < 0 || index >= pages.size)) {
            throw NoPageByIndexException()
        }
        pages.removeAt(index)
        // With 3 pages, replacing index 2 leaves 2 pages after removal, so the new page is
        // appended and lands back at index 2.
        if (index == pages.size) {
            pages.add(page)
        } else {
            pages.add(index, page)
        }
    }

    fun size(): Int = pages.size

    /**
     * Accepts indexes 0 to size inclusive; outside that the list throws a plain
     * IndexOutOfBoundsException rather than NoPageByIndexException.
     */
    fun addPage(index: Int, page: Page) = pages.add(index, page)

    /**
     * Removes only the first equal page and does nothing when none matches.
     */
    fun deletePage(page: Page) {
        pages.remove(page)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(pages.size)
        for (page in pages) {
            page.writeToParcel(out, flags)
        }
        out.writeString(documentName)
        out.writeInt(if (isCombined) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SnappingDraft> = SnappingDraftParcelCreator()
    }
}
