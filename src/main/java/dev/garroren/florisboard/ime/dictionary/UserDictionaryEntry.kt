package dev.garroren.florisboard.ime.dictionary

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A word of the user dictionary; a null locale makes it a word of every language. */
@Entity(tableName = "words")
data class UserDictionaryEntry(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Long,
    val word: String,
    val frequency: Int,
    val locale: String?,
    val shortcut: String?,
)
