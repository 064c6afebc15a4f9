/*
 * Implements UserDictionaryDao on a Room database by running SQL against a table named words with
 * the columns _id, word, frequency, locale and shortcut. Writes go through three entity adapters
 * built once in the init block, each binding an entry's fields to positional parameters. Every
 * read prepares its own statement, binds its arguments, steps through the rows and rebuilds
 * UserDictionaryEntry objects. Each call runs inside performBlocking, with reads flagged read-only
 * and outside a transaction and writes flagged writable and inside one. Locales cross the database
 * boundary as strings through one shared converters instance.
 */
package dev.garroren.florisboard.ime.dictionary

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import dev.garroren.florisboard.lib.FlorisLocale

import kotlin.reflect.KClass

/**
 * Keeps only the database it was built with; no connection is held between calls, because each
 * method borrows one inside performBlocking for the length of its block.
 */
public class UserDictionaryDao_Impl(
  private val db: RoomDatabase,
) : UserDictionaryDao {
  /**
   * Shared by every locale-taking query; when localeToString yields null, the callers bind SQL
   * NULL rather than text, which changes which rows the locale conditions match.
   */
  private val converters: FlorisUserDictionaryDatabase.Converters = FlorisUserDictionaryDatabase.Converters()

  /**
   * Assigned once in the init block and reused on every insert; the adapter carries only the SQL
   * text and the binding logic, so it holds no per-call state.
   */
  private val insertAdapter: EntityInsertAdapter<UserDictionaryEntry>

  private val deleteAdapter: EntityDeleteOrUpdateAdapter<UserDictionaryEntry>

  private val updateAdapter: EntityDeleteOrUpdateAdapter<UserDictionaryEntry>
  init {
    this.insertAdapter = object : EntityInsertAdapter<UserDictionaryEntry>() {
      // An id of 0 becomes NULL so that SQLite assigns a new row id
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `words` (`_id`,`word`,`frequency`,`locale`,`shortcut`) VALUES (nullif(?, 0),?,?,?,?)"

      // Parameter positions 1 to 5 follow the column list in the query, so reordering either the
      // columns or these binds sends values into the wrong columns. OR ABORT makes a constraint
      // violation fail the statement and surface as an exception out of insert.
      protected override fun bind(statement: SQLiteStatement, entity: UserDictionaryEntry) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.word)
        // The Int frequency is widened to Long for binding, so every Int value is stored without
        // loss.
        statement.bindLong(3, entity.frequency.toLong())
        // Locale and shortcut are nullable, so a null is bound explicitly as SQL NULL instead of
        // being turned into text.
        val _tmp: String? = entity.locale
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp)
        }
        val _tmp_1: String? = entity.shortcut
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
      }
    }
    // Matches on _id alone, so the entry's other fields are ignored and an id with no matching row
    // deletes nothing. An entry still carrying id 0 matches no row made by insert, because insert
    // turns 0 into a fresh id.
    this.deleteAdapter = object : EntityDeleteOrUpdateAdapter<UserDictionaryEntry>() {
      protected override fun createQuery(): String = "DELETE FROM `words` WHERE `_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserDictionaryEntry) {
        statement.bindLong(1, entity.id)
      }
    }
    // Rewrites every column of the row whose _id equals the entry's id. Parameters 1 and 6 both
    // receive entity.id, so the stored id never changes; an id with no matching row updates
    // nothing.
    this.updateAdapter = object : EntityDeleteOrUpdateAdapter<UserDictionaryEntry>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `words` SET `_id` = ?,`word` = ?,`frequency` = ?,`locale` = ?,`shortcut` = ? WHERE `_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserDictionaryEntry) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.word)
        statement.bindLong(3, entity.frequency.toLong())
        val _tmp: String? = entity.locale
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp)
        }
        val _tmp_1: String? = entity.shortcut
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
        // Parameter 6 feeds the WHERE clause and must be the same id as parameter 1, or the update
        // would move a row to a new id.
        statement.bindLong(6, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction; the method returns nothing, so the row id SQLite assigns for an
   * id of 0 is not reported back to the caller.
   */
  public override fun insert(entry: UserDictionaryEntry) {
    performBlocking(db, false, true) { _connection ->
      insertAdapter.insert(_connection, entry)
    }
  }

  /**
   * The adapter's count of deleted rows is discarded, so a caller cannot tell whether any row
   * matched.
   */
  public override fun delete(entry: UserDictionaryEntry) {
    performBlocking(db, false, true) { _connection ->
      deleteAdapter.handle(_connection, entry)
    }
  }

  /**
   * As with delete, the count of changed rows is discarded, and a missing row is not an error.
   */
  public override fun update(entry: UserDictionaryEntry) {
    performBlocking(db, false, true) { _connection ->
      updateAdapter.handle(_connection, entry)
    }
  }

  /**
   * Substring search that ignores locale. The bound text is wrapped in % wildcards, so "ell"
   * matches "hello" and "yellow". An empty string gives the pattern %%, which matches every row.
   */
  public override fun query(word: String): List<UserDictionaryEntry> {
    // The search text is a bound parameter joined to the wildcards inside SQL, so any % or _ in
    // the text acts as a LIKE wildcard rather than a literal character.
    val _sql: String = "SELECT * FROM words WHERE word LIKE '%' || ? || '%'"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, word)
        // Columns are looked up by name in the SELECT * result, so their order in the table does
        // not matter, but a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFreq: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        // step returns true once per row and false at the end, so an empty match returns an empty
        // list rather than null.
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          // The stored value is read as Long and narrowed with toInt, which keeps only the low 32
          // bits; a stored 4294967297 comes back as 1.
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          // isNull is checked first so that a NULL locale stays null instead of being read as
          // text.
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          // The constructor is positional: id, word, frequency, locale, shortcut. Swapping the two
          // nullable strings would still compile, so keep this order in line with
          // UserDictionaryEntry.
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when a bind, getter or step throws, so the prepared statement is released on
        // every path.
        _stmt.close()
      }
    }
  }

  /**
   * Substring search limited to one locale plus entries with no locale. With a null locale,
   * parameter 2 is NULL and "locale = NULL" is never true in SQL, so only NULL-locale rows come
   * back. With "en", both "en" rows and NULL-locale rows match.
   */
  public override fun query(word: String, locale: FlorisLocale?): List<UserDictionaryEntry> {
    val _sql: String = "SELECT * FROM words WHERE word LIKE '%' || ? || '%' AND (locale = ? OR locale IS NULL)"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, word)
        _argIndex = 2
        // The conversion runs per call; a null result must be bound with bindNull because bindText
        // takes a non-null String.
        val _tmp: String? = converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFreq: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale_1, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact equality on shortcut, with no locale filter. Rows whose shortcut is NULL never match,
   * because NULL = ? is never true.
   */
  public override fun queryShortcut(shortcut: String): List<UserDictionaryEntry> {
    val _sql: String = "SELECT * FROM words WHERE shortcut = ?"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, shortcut)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFreq: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same locale rule as the locale-taking substring query: the given locale or no locale, and only
   * NULL-locale rows when the locale is null.
   */
  public override fun queryShortcut(shortcut: String, locale: FlorisLocale?): List<UserDictionaryEntry> {
    val _sql: String = "SELECT * FROM words WHERE shortcut = ? AND (locale = ? OR locale IS NULL)"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, shortcut)
        _argIndex = 2
        val _tmp: String? = converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFreq: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale_1, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every column with an explicit alias, so the result order is known and no lookup by name
   * is needed.
   */
  public override fun queryAll(): List<UserDictionaryEntry> {
    val _sql: String = "SELECT `words`.`_id` AS `_id`, `words`.`word` AS `word`, `words`.`frequency` AS `frequency`, `words`.`locale` AS `locale`, `words`.`shortcut` AS `shortcut` FROM words"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These fixed positions mirror the order of the SELECT list above; reorder one and the
        // other must follow, since nothing checks the names here.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfWord: Int = 1
        val _columnIndexOfFreq: Int = 2
        val _columnIndexOfLocale: Int = 3
        val _columnIndexOfShortcut: Int = 4
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Strict locale match. For "de" only rows stored as "de" are returned, and NULL-locale rows are
   * left out. For null only NULL-locale rows are returned, because parameters 2 and 3 are then
   * NULL and decide which branch can be true.
   */
  public override fun queryAll(locale: FlorisLocale?): List<UserDictionaryEntry> {
    val _sql: String = "SELECT * FROM words WHERE (locale = ? AND ? IS NOT NULL) OR (locale IS NULL AND ? IS NULL)"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each ? is its own positional parameter, so the same converted value is bound three
        // times, at positions 1, 2 and 3; binding it once would leave the other two unset.
        val _tmp: String? = converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        _argIndex = 2
        val _tmp_1: String? = converters.localeToString(locale)
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_1)
        }
        _argIndex = 3
        val _tmp_2: String? = converters.localeToString(locale)
        if (_tmp_2 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_2)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFreq: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale_1, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact word equality across all locales, so the same word stored under several locales comes
   * back once per row.
   */
  public override fun queryExact(word: String): List<UserDictionaryEntry> {
    val _sql: String = "SELECT * FROM words WHERE word = ?"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, word)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFreq: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact word with a strict locale match. A non-null locale returns only rows with that locale,
   * since the NULL branch needs parameter 3 to be NULL. A null locale returns only NULL-locale
   * rows, since "locale = NULL" never holds.
   */
  public override fun queryExact(word: String, locale: FlorisLocale?): List<UserDictionaryEntry> {
    val _sql: String = "SELECT * FROM words WHERE word = ? AND (locale = ? OR (locale IS NULL AND ? IS NULL))"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, word)
        _argIndex = 2
        val _tmp: String? = converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        // Parameter 3 repeats the locale so that the SQL can test whether the argument itself is
        // NULL, apart from the column.
        _argIndex = 3
        val _tmp_1: String? = converters.localeToString(locale)
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFreq: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale_1, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike queryExact with a locale, this includes rows with no locale: for "fr" it returns rows
   * stored as "fr" or NULL. For a null locale the equality branch never holds, so only NULL-locale
   * rows remain, the same as the strict variant.
   */
  public override fun queryExactFuzzyLocale(word: String, locale: FlorisLocale?):
      List<UserDictionaryEntry> {
    val _sql: String = "SELECT * FROM words WHERE word = ? AND (locale = ? OR locale IS NULL)"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, word)
        _argIndex = 2
        val _tmp: String? = converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFreq: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        val _result: MutableList<UserDictionaryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFreq: Int
          _tmpFreq = _stmt.getLong(_columnIndexOfFreq).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId, _tmpWord, _tmpFreq, _tmpLocale_1, _tmpShortcut)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * DISTINCT collapses duplicates, so each stored locale string, NULL included, appears at most
   * once. The query has no ORDER BY, so the order of the list is not fixed.
   */
  public override fun queryLanguageList(): List<FlorisLocale> {
    val _sql: String = "SELECT DISTINCT locale FROM words"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<FlorisLocale> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlorisLocale
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          // Every stored value, NULL included, goes through stringToLocale, whose non-null result
          // fills the list.
          _item = converters.stringToLocale(_tmp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row inside a write transaction; the single step runs the statement, and no row
   * count is returned.
   */
  public override fun deleteAll() {
    val _sql: String = "DELETE FROM words"
    performBlocking(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no converter classes; this DAO constructs its own converters instance in the field
   * above instead.
   */
  public companion object {
    @Suppress("MISSING_DEPENDENCY_CLASS", "MISSING_DEPENDENCY_SUPERCLASS")
    public val requiredConverters: List<KClass<*>> = emptyList()
  }
}
