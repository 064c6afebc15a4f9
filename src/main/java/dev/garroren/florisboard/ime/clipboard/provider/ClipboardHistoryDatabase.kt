/*
 * Declares the clipboard_history database at schema version 4, holding ClipboardItem rows with
 * Converters for custom column types. It reaches version 4 from version 2 or 3 by auto-migration,
 * and the nested MIGRATE_3_TO_4 carries the column renames.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import android.content.Context
import androidx.annotation.Keep
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RenameColumn
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.AutoMigrationSpec

@Keep
@Database(
  entities = [ClipboardItem::class],
  version = 4,
  autoMigrations = [
    AutoMigration(from = 2, to = 4),
    AutoMigration(
      from = 3,
      to = 4,
      // Renames the sensitivity and remote device columns to snake_case.
      spec = ClipboardHistoryDatabase.MIGRATE_3_TO_4::class,
    ),
  ],
)
@TypeConverters(Converters::class)
abstract class ClipboardHistoryDatabase : RoomDatabase() {
  companion object {
    /**
     * Each call builds a new handle. With fallbackToDestructiveMigration, a stored version with no
     * path, such as 1, is dropped and recreated, losing its rows.
     */
    fun new(context: Context): ClipboardHistoryDatabase {
      return Room.databaseBuilder(context, ClipboardHistoryDatabase::class.java, "clipboard_history")
        .fallbackToDestructiveMigration()
        .build()
    }
  }

  abstract fun clipboardItemDao(): ClipboardHistoryDao

  @RenameColumn(
    tableName = "clipboard_history",
    fromColumnName = "isSensitive",
    toColumnName = "is_sensitive"
  )
  @RenameColumn(
    tableName = "clipboard_history",
    fromColumnName = "isRemoteDevice",
    toColumnName = "is_remote_device"
  )
  class MIGRATE_3_TO_4 : AutoMigrationSpec
}
