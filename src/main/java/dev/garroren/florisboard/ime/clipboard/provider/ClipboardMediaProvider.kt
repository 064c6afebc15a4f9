/*
 * Serves the clipboard files store to other apps through a read-only content provider. The number
 * in the URI's last segment is the item id: query and getType look it up through the clipboard
 * files DAO, and openFile opens the file with that name in the clipboard files directory. Insert,
 * delete and update change nothing.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import dev.garroren.florisboard.clipboardManager
import dev.garroren.florisboard.ime.clipboard.ClipboardManager
import java.io.File

/** Serves the files of the clipboard files store as content://<authority>/clips/<id>. */
class ClipboardMediaProvider : ContentProvider() {
    /**
     * Lazy, so the clipboard manager is reached only on first use, after onCreate; context!!
     * throws if no context is attached.
     */
    private val filesDao by lazy { context!!.clipboardManager().value.filesDatabase.clipboardFilesDao() }

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        // A last segment that is missing or not a Long, e.g. "clips/abc", returns a null cursor
        // instead of an error.
        val id = uri.lastPathSegment?.toLongOrNull() ?: return null
        return if (projection == null) filesDao.getCursorById(id) else filesDao.getCursorByIdWithColumns(id, projection.joinToString(","))
    }

    /**
     * Any failure in the lookup, such as an unknown id, gives a null type, and so does an item
     * with no MIME types.
     */
    override fun getType(uri: Uri): String? =
        uri.lastPathSegment?.toLongOrNull()?.let { runCatching { filesDao.getById(it).mimeTypes.firstOrNull() }.getOrNull() }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // The last segment is used as the file name as it stands.
        val file = File(ClipboardManager.filesDir(context!!), uri.lastPathSegment ?: return null)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
