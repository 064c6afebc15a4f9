/*
 * Takes clipboard_history from version 3 to 4 by rebuilding the table, carrying isSensitive and
 * isRemoteDevice into the snake_case columns that MIGRATE_3_TO_4 names.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

class ClipboardHistoryDatabase_AutoMigration_3_4_Impl : Migration {
  private val callback: AutoMigrationSpec

  public constructor() : super(3, 4) {
    this.callback = ClipboardHistoryDatabase.MIGRATE_3_TO_4()
  }

  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_clipboard_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `text` TEXT, `uri` TEXT, `creationTimestampMs` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `mimeTypes` TEXT NOT NULL, `is_sensitive` INTEGER NOT NULL DEFAULT 0, `is_remote_device` INTEGER NOT NULL DEFAULT 0)")
    // Must run before the DROP below. Each camelCase value lands in its renamed column, and the
    // _id values are kept.
    connection.execSQL("INSERT INTO `_new_clipboard_history` (`_id`,`type`,`text`,`uri`,`creationTimestampMs`,`isPinned`,`mimeTypes`,`is_sensitive`,`is_remote_device`) SELECT `_id`,`type`,`text`,`uri`,`creationTimestampMs`,`isPinned`,`mimeTypes`,`isSensitive`,`isRemoteDevice` FROM `clipboard_history`")
    connection.execSQL("DROP TABLE `clipboard_history`")
    connection.execSQL("ALTER TABLE `_new_clipboard_history` RENAME TO `clipboard_history`")
    // Dropping the old table removed its index, so the index is created again on the renamed
    // table.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_history__id` ON `clipboard_history` (`_id`)")
    // MIGRATE_3_TO_4 has an empty body, so this runs the default AutoMigrationSpec hook after the
    // rebuild.
    callback.onPostMigrate(connection)
  }
}
