/*
 * Builds a `Document` from stored pages. For each page it loads the ORIGINAL image from the SDK's
 * page file storage and adds it as an image page. It then copies the page's detection status,
 * image source, polygon and parametric filters onto that page. Pages are added in list order, and
 * a page with no stored image is skipped.
 */
package io.gallero.sdk.util

import io.gallero.sdk.AndroidSdkModule
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page

fun List<Page>.toDocument(
        galleroSdk: AndroidSdkModule,
        documentImageSizeLimit: Int = Document.defaultSizeLimit()
): Document {
    // The size limit goes straight to the factory; callers that omit it get
    // `Document.defaultSizeLimit()`.
    val document = galleroSdk.documentFactory.create(documentImageSizeLimit = documentImageSizeLimit)
    val storage = galleroSdk.pageFileStorage
    this.forEach { page ->
        val originalImage = storage.getImage(pageId = page.pageId, role = PageFileType.ORIGINAL)
        originalImage?.let {
            val documentPage = document.addImagePage(it)
            // Recycled right after `addImagePage`, so each original bitmap is released before the
            // next page's image is loaded.
            originalImage.recycle()
            documentPage.detectionStatus = page.detectionStatus
            documentPage.pageImageSource = page.pageImageSource
            documentPage.update(polygon = page.polygon, parametricFilters = page.parametricFilters)
        }
    }
    return document
}
