/*
 * Room database in the file "clipboard_files", holding only the files table, with Converters for
 * the stored MIME lists. new() builds a separate instance on each call. A schema version change
 * without a migration wipes the table instead of migrating it.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Keep
@Database(entities = [ClipboardFileInfo::class], version = 2)
@TypeConverters(Converters::class)
abstract class ClipboardFilesDatabase : RoomDatabase() {
    companion object {
        fun new(context: Context): ClipboardFilesDatabase {
            return Room.databaseBuilder(context, ClipboardFilesDatabase::class.java, "clipboard_files")
                .fallbackToDestructiveMigration()
                .build()
        }
    }

    abstract fun clipboardFilesDao(): ClipboardFilesDao
}
