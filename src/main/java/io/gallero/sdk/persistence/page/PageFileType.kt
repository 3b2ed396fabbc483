package io.gallero.sdk.persistence.page

/**
 * The images kept for a page: the [ORIGINAL] as taken, the [UNFILTERED_DOCUMENT] (the original
 * cropped to the page's polygon) and the [DOCUMENT] (the cropped image with the page's filters).
 * [fileName] is the file's base name in the page folder.
 */
enum class PageFileType(val fileName: String) {
    ORIGINAL("original"),
    UNFILTERED_DOCUMENT("unfiltered_document"),
    DOCUMENT("document"),
}
