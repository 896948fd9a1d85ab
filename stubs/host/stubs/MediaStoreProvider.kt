/*
 * Stand-in for the phone's media store, which Robolectric does not have: a ContentProvider for the
 * authority "media" that keeps the rows inserted, deletes the rows that a "column=?" selection names
 * and answers getType with a row's MIME type, so RingtoneManager accepts the row's uri. The start
 * and the tests register it, as the phone has it.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

class MediaStoreProvider : ContentProvider() {
    private val rows = LinkedHashMap<Long, ContentValues>()
    private var lastId = 0L

    override fun onCreate() = true

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Rows hold only the given values, without the columns the real media store adds, such as
        // _id.
        rows[++lastId] = ContentValues(values)
        return ContentUris.withAppendedId(uri, lastId)
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val ids = select(selection, selectionArgs).keys.toList()
        ids.forEach { rows.remove(it) }
        return ids.size
    }

    @Synchronized
    override fun getType(uri: Uri): String? =
        rows[ContentUris.parseId(uri)]?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val id = uri.lastPathSegment?.toLongOrNull()
        val found = if (id != null) rows.filterKeys { it == id } else select(selection, selectionArgs)
        val columns = projection ?: found.values.flatMap { it.keySet() }.distinct().toTypedArray()
        return MatrixCursor(columns).apply {
            found.values.forEach { row -> addRow(columns.map { row.get(it) }) }
        }
    }

    /**
     * Changes nothing and returns 0, unlike the real media store, which updates the matching rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    /** The rows whose column equals the argument, for a selection "column=?"; all rows for none. */
    private fun select(selection: String?, args: Array<out String>?): Map<Long, ContentValues> {
        if (selection == null) return rows.toMap()
        val column = selection.substringBefore("=").trim()
        return rows.filterValues { it.getAsString(column) == args?.getOrNull(0) }
    }
}
