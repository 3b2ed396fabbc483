package blobmodel

/**
 * A data file the SDK needs on disk ([localPath]) and where it is fetched from ([remotePath], a
 * path in the app's assets).
 */
data class Blob(val localPath: String, val remotePath: String)
