package io.gallero.sdk.blob

/** The kinds of data files the SDK can fetch ahead of use. */
enum class BlobType {
    OCR_BLOBS,
    PDF_FONT,
}
