/*
 * Maps a file name to a MIME type: names ending in ".jpg" become JPEG, and every other name
 * becomes PDF.
 */
package io.gallero.sdk.util.thread

object MimeUtils {

    @JvmStatic
    fun getMimeByName(name: String): String {
        return if (name.endsWith(".jpg")) {
            "image/jpeg"
        } else {
            "application/pdf"
        }
    }
}
