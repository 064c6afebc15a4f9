/*
 * Room queries on the clipboard_files table: insert, lookups by _id as an entity or a raw cursor,
 * a full listing, and delete by _id.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ClipboardFilesDao {
    @Insert
    fun insert(vararg clipboardFileInfos: ClipboardFileInfo)

    @Query("SELECT * FROM clipboard_files WHERE _id == (:uid)")
    fun getById(uid: Long): ClipboardFileInfo

    @Query("SELECT * FROM clipboard_files WHERE _id == (:uid)")
    fun getCursorById(uid: Long): Cursor

    @Query("SELECT (:projection) FROM clipboard_files WHERE _id == (:uid)")
    fun getCursorByIdWithColumns(uid: Long, projection: String): Cursor

    @Query("SELECT * FROM clipboard_files")
    fun getAll(): List<ClipboardFileInfo>

    /**
     * Deleting an id with no row changes nothing and raises no error.
     */
    @Query("DELETE FROM clipboard_files WHERE _id == (:id)")
    fun delete(id: Long)
}
