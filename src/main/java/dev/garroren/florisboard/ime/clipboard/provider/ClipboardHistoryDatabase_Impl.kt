/*
 * Defines the Room database that stores clipboard history in one `clipboard_history` table at
 * schema version 4. The open delegate creates the table, its index and Room's master row on first
 * creation, and drops only the clipboard table when tables are dropped. On each open it starts the
 * invalidation tracker, and before migrations it clears FTS sync triggers. The schema check
 * compares the expected table against what SQLite reports and refuses the database on any
 * difference. Auto-migrations from versions 2 and 3 lead to version 4, and the single DAO is
 * created lazily and then shared.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ClipboardHistoryDatabase_Impl : ClipboardHistoryDatabase() {
    /**
     * Built on the first `clipboardItemDao()` call and kept for the database's lifetime, so every
     * caller gets the same DAO bound to this instance.
     */
    private val _clipboardHistoryDao: Lazy<ClipboardHistoryDao> = lazy {
        ClipboardHistoryDao_Impl(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 4 sits beside the identity strings, and the first string is the same value
        // written into `room_master_table` below, so the stored row and this delegate agree on
        // schema identity.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
                "1dd181d116dcb4530fb5b33451ea9ab5", "0f7568cb1262ba30e47ddd79cf4a0fd9") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // The two flag columns default to 0, and validation below expects exactly that
                // `"0"` default, so changing one side alone makes the schema check fail.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `clipboard_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `text` TEXT, `uri` TEXT, `creationTimestampMs` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `mimeTypes` TEXT NOT NULL, `is_sensitive` INTEGER NOT NULL DEFAULT 0, `is_remote_device` INTEGER NOT NULL DEFAULT 0)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_history__id` ON `clipboard_history` (`_id`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Row id 42 holds the identity; `INSERT OR REPLACE` keeps a single row for it
                // however often this runs.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1dd181d116dcb4530fb5b33451ea9ab5')")
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                // Only the clipboard table is dropped, which leaves `room_master_table` in place.
                connection.execSQL("DROP TABLE IF EXISTS `clipboard_history`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // Starting the tracker on every open lets observers of `clipboard_history` hear
                // about writes made through this connection.
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Triggers are removed before any migration runs, so table changes made by the
                // migrations do not fire them.
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsClipboardHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // Only `_id` has primary-key position 1; every other column uses 0, meaning it is
                // not part of the key.
                _columnsClipboardHistory.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsClipboardHistory.put("type", TableInfo.Column("type", "INTEGER", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsClipboardHistory.put("text", TableInfo.Column("text", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsClipboardHistory.put("uri", TableInfo.Column("uri", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsClipboardHistory.put("creationTimestampMs", TableInfo.Column("creationTimestampMs",
                        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsClipboardHistory.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsClipboardHistory.put("mimeTypes", TableInfo.Column("mimeTypes", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsClipboardHistory.put("is_sensitive", TableInfo.Column("is_sensitive", "INTEGER",
                        true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                _columnsClipboardHistory.put("is_remote_device", TableInfo.Column("is_remote_device",
                        "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysClipboardHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesClipboardHistory: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesClipboardHistory.add(TableInfo.Index("index_clipboard_history__id", false,
                        listOf("_id"), listOf("ASC")))
                val _infoClipboardHistory: TableInfo = TableInfo("clipboard_history",
                        _columnsClipboardHistory, _foreignKeysClipboardHistory, _indicesClipboardHistory)
                // `read` takes the live columns, foreign keys and indices from SQLite, and
                // `equals` compares them all. For example, if `is_remote_device` lacked its
                // default, the result is false and the message prints both Expected and Found.
                val _existingClipboardHistory: TableInfo = read(connection, "clipboard_history")
                if (!_infoClipboardHistory.equals(_existingClipboardHistory)) {
                    return RoomOpenDelegate.ValidationResult(false,
                            "clipboard_history(dev.garroren.florisboard.ime.clipboard.provider.ClipboardItem).\n Expected:\n" +
                            "${_infoClipboardHistory}\n Found:\n${_existingClipboardHistory}")
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // No shadow tables or views are mapped, so `clipboard_history` is the only table the
        // tracker watches.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "clipboard_history")
    }

    public override fun clearAllTables() {
        // The `false` agrees with the empty foreign-key set used during validation, so no
        // foreign-key handling is requested while clearing.
        super.performClear(false, "clipboard_history")
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // Converters are keyed by DAO class, and the DAO implementation supplies its own list.
        _typeConvertersMap.put(ClipboardHistoryDao::class, ClipboardHistoryDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    public override
            fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        // No migration specs are needed, so the set stays empty and `createAutoMigrations` ignores
        // the map it receives.
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(autoMigrationSpecs:
            Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        // The 2→4 and 3→4 migrations are both listed, so a database at either version can reach
        // version 4 in one step.
        _autoMigrations.add(ClipboardHistoryDatabase_AutoMigration_2_4_Impl())
        _autoMigrations.add(ClipboardHistoryDatabase_AutoMigration_3_4_Impl())
        return _autoMigrations
    }

    /**
     * Repeated calls return the single lazily built instance.
     */
    public override fun clipboardItemDao(): ClipboardHistoryDao = _clipboardHistoryDao.value
}
