package dev.garroren.florisboard.ime.clipboard.provider

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A file of the clipboard files store, named by its id, with the columns OpenableColumns clients ask for. */
@Entity(tableName = "clipboard_files", indices = [Index("_id")])
data class ClipboardFileInfo(
    @PrimaryKey @ColumnInfo(name = "_id") val id: Long,
    @ColumnInfo(name = "_display_name") val displayName: String,
    @ColumnInfo(name = "_size") val size: Long,
    val orientation: Int,
    val mimeTypes: List<String>,
)
