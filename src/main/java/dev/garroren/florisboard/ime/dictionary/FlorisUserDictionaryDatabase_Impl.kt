/*
 * Implements the user dictionary database for Room. On open it can create or drop the words table
 * and checks that the stored table has exactly the expected columns. It also registers words with
 * the invalidation tracker and hands out one lazily built DAO. Clearing, tracking and schema
 * checks all refer to the single words table by name.
 */
package dev.garroren.florisboard.ime.dictionary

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
public class FlorisUserDictionaryDatabase_Impl : FlorisUserDictionaryDatabase() {
    /**
     * The DAO is built on first use and then reused for every later call.
     */
    private val _userDictionaryDao: Lazy<UserDictionaryDao> = lazy {
        UserDictionaryDao_Impl(this)
    }

    /**
     * Room calls this delegate's callbacks when the database file is created, opened or migrated.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 1 is the schema version. The first hash must match the identity_hash row written
        // in createAllTables, or Room rejects the stored schema on open.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
                "6286e098925b66ff6c10fa2c5f84dbf4", "6286e098925b66ff6c10fa2c5f84dbf4") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // The nullability here must agree with onValidateSchema below. word and frequency
                // are NOT NULL, while locale and shortcut may be NULL, as in the String? fields of
                // UserDictionaryEntry.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `words` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `word` TEXT NOT NULL, `frequency` INTEGER NOT NULL, `locale` TEXT, `shortcut` TEXT)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE keeps one hash row, so running createAllTables again
                // overwrites the row instead of adding a second.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6286e098925b66ff6c10fa2c5f84dbf4')")
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                // Only words is dropped; room_master_table stays.
                connection.execSQL("DROP TABLE IF EXISTS `words`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // Runs on every open, so observers of words hear about later writes.
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsWords: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // The arguments are name, type, not-null, primary key position (1 for _id, 0 for
                // the others), default value and origin.
                _columnsWords.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsWords.put("word", TableInfo.Column("word", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsWords.put("frequency", TableInfo.Column("frequency", "INTEGER", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsWords.put("locale", TableInfo.Column("locale", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsWords.put("shortcut", TableInfo.Column("shortcut", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysWords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                // No foreign keys or indices are expected, so an index on words that Room did not
                // declare fails the check.
                val _indicesWords: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoWords: TableInfo = TableInfo("words", _columnsWords, _foreignKeysWords, _indicesWords)
                val _existingWords: TableInfo = read(connection, "words")
                // On any difference Room refuses to open the database and reports the expected and
                // found descriptions.
                if (!_infoWords.equals(_existingWords)) {
                    return RoomOpenDelegate.ValidationResult(false,
                            "words(dev.garroren.florisboard.ime.dictionary.UserDictionaryEntry).\n Expected:\n" +
                            "${_infoWords}\n Found:\n${_existingWords}")
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // words is the only tracked table; there are no shadow or view tables.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "words")
    }

    public override fun clearAllTables() {
        // false means no foreign key checks need to be switched off while clearing, since the
        // table has no foreign keys.
        super.performClear(false, "words")
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // The converter classes the DAO needs are taken from the list UserDictionaryDao_Impl
        // keeps.
        _typeConvertersMap.put(UserDictionaryDao::class, UserDictionaryDao_Impl.requiredConverters)
        return _typeConvertersMap
    }

    public override
            fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        // Empty set: no auto-migration specs are declared.
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(autoMigrationSpecs:
            Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        // No auto-migrations exist, so a version change needs migrations added to the builder.
        return _autoMigrations
    }

    /**
     * Every call returns the same DAO instance, built on first access.
     */
    public override fun userDictionaryDao(): UserDictionaryDao = _userDictionaryDao.value
}
