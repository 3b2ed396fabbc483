/*
 * Helpers for working with `Cursor`: closing one without throwing, a count check, and a shared
 * cursor that has no rows and no columns. `closeQuietly` is what `FileChooserUtils.getDataColumn`
 * uses in its finally block. `EmptyCursor` answers every query with false, zero, null or an empty
 * value, and ignores observers and extras. Callers can therefore iterate it like a real result and
 * get nothing.
 */
package io.gallero.sdk.util

import android.content.ContentResolver
import android.database.CharArrayBuffer
import android.database.ContentObserver
import android.database.Cursor
import android.database.DataSetObserver
import android.net.Uri
import android.os.Bundle
import io.gallero.sdk.util.log.LoggerProvider

object CursorUtil {
    @JvmStatic
    fun closeQuietly(cursor: Cursor?) {
        // Exceptions from closing are logged through `LoggerProvider` and swallowed, so a cleanup
        // call in a finally block cannot replace the result or exception already in flight.
        try {
            // A null cursor makes the safe call yield null, not false, so nothing happens. An
            // already closed cursor is also skipped.
            if (cursor?.isClosed == false) {
                cursor.close()
            }
        } catch (e: Exception) {
            LoggerProvider.logger.logException(e)
        }
    }
    @JvmStatic
    fun emptyCursor(): Cursor {
        // Returns the same instance on every call, which works because the cursor keeps no state.
        return EmptyCursor.EMPTY_CURSOR
    }
    @JvmStatic
    fun hasElements(cursor: Cursor?): Boolean {
        // Null is treated the same as a cursor with zero rows.
        return cursor != null && cursor.count > 0
    }

    /**
     * Every move reports failure and `getCount` is 0. `close` is a no-op, so `isClosed` stays
     * false and `closeQuietly` may call `close` on it repeatedly without effect.
     */
    class EmptyCursor : Cursor{
        companion object{
            val EMPTY_CURSOR: EmptyCursor = EmptyCursor()
        }
        override fun moveToLast(): Boolean = false

        override fun getColumnNames(): Array<String> = emptyArray()

        override fun getColumnCount(): Int =0

        override fun isFirst(): Boolean = false

        override fun getString(columnIndex: Int): String? = null

        override fun copyStringToBuffer(columnIndex: Int, charArrayBuffer: CharArrayBuffer) {}

        override fun getPosition(): Int = 0

        override fun getLong(columnIndex: Int): Long = 0

        override fun setExtras(extras: Bundle) {}

        override fun requery(): Boolean = false

        override fun getCount(): Int = 0

        override fun moveToPosition(position: Int): Boolean = false

        override fun getShort(columnIndex: Int): Short = 0

        override fun registerDataSetObserver(dataSetObserver: DataSetObserver) {}

        override fun setNotificationUri(contentResolver: ContentResolver, uri: Uri) {}

        override fun getExtras(): Bundle? = null

        override fun close() {}

        override fun getDouble(columnIndex: Int): Double = 0.0

        override fun move(offset: Int): Boolean = false

        /**
         * Reporting true means a loop of the form `while (!isAfterLast)` ends before its first
         * pass.
         */
        override fun isAfterLast(): Boolean = true

        override fun getBlob(columnIndex: Int): ByteArray = ByteArray(0)

        override fun unregisterContentObserver(contentObserver: ContentObserver) {}

        override fun getColumnName(columnIndex: Int): String? = null

        override fun getWantsAllOnMoveCalls(): Boolean = false

        override fun moveToNext(): Boolean = false

        override fun respond(bundle: Bundle): Bundle? = null

        override fun registerContentObserver(contentObserver: ContentObserver) {}

        override fun getNotificationUri(): Uri? = null

        override fun unregisterDataSetObserver(dataSetObserver: DataSetObserver) {}

        override fun getColumnIndex(columnName: String): Int = 0

        override fun isClosed(): Boolean = false

        override fun getFloat(columnIndex: Int): Float = 0.0F

        override fun deactivate() {}

        override fun isLast(): Boolean = false

        /**
         * With no columns there is no index to return, so this reports the missing column by
         * throwing.
         */
        @Throws(IllegalArgumentException::class)
        override fun getColumnIndexOrThrow(columnName: String): Int = throw IllegalArgumentException("EmptyCursor doesn't have any columns")

        override fun isBeforeFirst(): Boolean = false

        override fun moveToPrevious(): Boolean = false

        override fun moveToFirst(): Boolean = false

        override fun isNull(columnIndex: Int): Boolean = false

        override fun getType(columnIndex: Int): Int = 0

        override fun getInt(columnIndex: Int): Int = 0

    }
}
