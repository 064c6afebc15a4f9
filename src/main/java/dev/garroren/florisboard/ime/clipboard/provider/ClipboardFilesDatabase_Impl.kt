/*
 * Defines and checks the clipboard_files schema for ClipboardFilesDatabase and hands out its DAO.
 * The open delegate creates the table, index and master row, validates an existing table against
 * the expected shape, and attaches the invalidation tracker on each open. The DAO is built on
 * first request and bound to this database instance.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

class ClipboardFilesDatabase_Impl : ClipboardFilesDatabase() {
  /**
   * SYNCHRONIZED, so concurrent first calls still share one DAO instance.
   */
  private val _clipboardFilesDao: Lazy<ClipboardFilesDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    ClipboardFilesDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 2. The first hash is the same string createAllTables writes into
    // room_master_table, so the two must stay equal.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "dc886df9792fe6b6ad532cc7aa7c4a84", "9a851e97156ab634a6e1e98d115240e2") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Must agree with onValidateSchema column by column (type, NOT NULL, primary key), or
        // validation reports a mismatch.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `clipboard_files` (`_id` INTEGER NOT NULL, `_display_name` TEXT NOT NULL, `_size` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `mimeTypes` TEXT NOT NULL, PRIMARY KEY(`_id`))")
        // This non-unique index is declared again in onValidateSchema; changing one without the
        // other fails validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_files__id` ON `clipboard_files` (`_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc886df9792fe6b6ad532cc7aa7c4a84')")
      }

      // Only clipboard_files is dropped; room_master_table stays.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `clipboard_files`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares the expected TableInfo with the one TableInfo.read finds on the connection. Any
      // difference in columns, foreign keys or indices returns an invalid result whose message
      // lists expected then found.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsClipboardFiles: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        // The 1 after true is the primary key position: _id is the only key column, so the others
        // carry 0.
        _columnsClipboardFiles.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, 1))
        _columnsClipboardFiles.put("_display_name", TableInfo.Column("_display_name", "TEXT", true, 0, null, 1))
        _columnsClipboardFiles.put("_size", TableInfo.Column("_size", "INTEGER", true, 0, null, 1))
        _columnsClipboardFiles.put("orientation", TableInfo.Column("orientation", "INTEGER", true, 0, null, 1))
        _columnsClipboardFiles.put("mimeTypes", TableInfo.Column("mimeTypes", "TEXT", true, 0, null, 1))
        val _foreignKeysClipboardFiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesClipboardFiles: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesClipboardFiles.add(TableInfo.Index("index_clipboard_files__id", false, listOf("_id"), listOf("ASC")))
        val _infoClipboardFiles: TableInfo = TableInfo("clipboard_files", _columnsClipboardFiles, _foreignKeysClipboardFiles, _indicesClipboardFiles)
        val _existingClipboardFiles: TableInfo = TableInfo.read(connection, "clipboard_files")
        if (!_infoClipboardFiles.equals(_existingClipboardFiles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |clipboard_files(dev.garroren.florisboard.ime.clipboard.provider.ClipboardFileInfo).
              | Expected:
              |""".trimMargin() + _infoClipboardFiles + """
              |
              | Found:
              |""".trimMargin() + _existingClipboardFiles)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Only clipboard_files is observed, with no shadow tables or views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "clipboard_files")
  }

  public override fun clearAllTables() {
    // false: the cleared table has no foreign keys.
    super.performClear(false, "clipboard_files")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap.put(ClipboardFilesDao::class, ClipboardFilesDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are declared, so this list is always empty.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
    return _autoMigrations
  }

  /**
   * Every call returns the same DAO, created on the first call.
   */
  public override fun clipboardFilesDao(): ClipboardFilesDao = _clipboardFilesDao.value
}
