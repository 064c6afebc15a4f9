package dev.garroren.florisboard.ime.clipboard.provider

import android.net.Uri
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

enum class ItemType(val value: Int) {
    TEXT(1),
    IMAGE(2);

    companion object {
        fun fromInt(value: Int): ItemType = entries.find { it.value == value } ?: TEXT
    }
}

/** One entry of the clipboard history: a text, or an image kept in the clipboard files store under [uri]. */
@Entity(tableName = "clipboard_history", indices = [Index("_id")])
data class ClipboardItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Long = 0,
    val type: ItemType,
    val text: String?,
    val uri: Uri?,
    val creationTimestampMs: Long,
    val isPinned: Boolean = false,
    val mimeTypes: List<String>,
    @ColumnInfo(name = "is_sensitive", defaultValue = "0") val isSensitive: Boolean = false,
    @ColumnInfo(name = "is_remote_device", defaultValue = "0") val isRemoteDevice: Boolean = false,
)
