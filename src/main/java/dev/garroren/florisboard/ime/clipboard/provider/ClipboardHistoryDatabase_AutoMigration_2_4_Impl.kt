/*
 * Takes clipboard_history from version 2 directly to 4 by adding both flag columns under their
 * final names.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

class ClipboardHistoryDatabase_AutoMigration_2_4_Impl : Migration {
  public constructor() : super(2, 4)

  public override fun migrate(connection: SQLiteConnection) {
    // DEFAULT 0 fills existing rows; ADD COLUMN fails if the name already exists.
    connection.execSQL("ALTER TABLE `clipboard_history` ADD COLUMN `is_sensitive` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `clipboard_history` ADD COLUMN `is_remote_device` INTEGER NOT NULL DEFAULT 0")
  }
}
