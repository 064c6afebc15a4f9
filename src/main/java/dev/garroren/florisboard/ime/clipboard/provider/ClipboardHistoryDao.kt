/*
 * Room contract for clipboard_history: insert returning the row id, update and delete matched by
 * primary key, and all rows newest first.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ClipboardHistoryDao {
    @Insert
    fun insert(item: ClipboardItem): Long

    @Update
    fun update(item: ClipboardItem)

    @Delete
    fun delete(item: ClipboardItem)

    @Query("SELECT * FROM clipboard_history ORDER BY creationTimestampMs DESC")
    fun getAll(): List<ClipboardItem>
}
