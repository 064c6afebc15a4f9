/*
 * Reads and writes clipboard_files rows as ClipboardFileInfo objects through the RoomDatabase
 * passed in. Insert and delete run as blocking calls inside a write transaction, and the list and
 * single-row reads run read-only. The MIME type list lives in one TEXT column: mimeTypesToString
 * turns it into text on write, and stringToMimeTypes turns it back on read. The two cursor methods
 * return the open Cursor to the caller, who must close it.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import android.database.Cursor
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

class ClipboardFilesDao_Impl(
  __db: RoomDatabase,
) : ClipboardFilesDao {
  private val __db: RoomDatabase

  /**
   * Shared by the insert binding and both row readers to convert the MIME type list to and from
   * its TEXT column.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfClipboardFileInfo: EntityInsertAdapter<ClipboardFileInfo>

  init {
    this.__db = __db
    this.__insertAdapterOfClipboardFileInfo = object : EntityInsertAdapter<ClipboardFileInfo>() {
      // OR ABORT: an _id already in the table raises a constraint error instead of replacing the
      // row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `clipboard_files` (`_id`,`_display_name`,`_size`,`orientation`,`mimeTypes`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ClipboardFileInfo) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.displayName)
        statement.bindLong(3, entity.size)
        // Orientation is an Int stored as INTEGER, and the readers narrow it back with toInt.
        statement.bindLong(4, entity.orientation.toLong())
        val _tmp: String = __converters.mimeTypesToString(entity.mimeTypes)
        statement.bindText(5, _tmp)
      }
    }
  }

  /**
   * All entities passed go into one transaction, so if any row fails, for example on a duplicate
   * _id, the exception propagates and none of the call's rows are kept; an empty vararg inserts
   * nothing.
   */
  public override fun insert(vararg clipboardFileInfos: ClipboardFileInfo): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfClipboardFileInfo.insert(_connection, clipboardFileInfos)
  }

  /**
   * Returns the single row whose _id equals uid, or throws IllegalStateException through error()
   * when none exists. _id is the primary key, so only the first step is read.
   */
  public override fun getById(uid: Long): ClipboardFileInfo {
    val _sql: String = "SELECT * FROM clipboard_files WHERE _id == (?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, uid)
        // With SELECT * each position is looked up by name; a missing column throws before any row
        // is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "_display_name")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "_size")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfMimeTypes: Int = getColumnIndexOrThrow(_stmt, "mimeTypes")
        val _result: ClipboardFileInfo
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpMimeTypes: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfMimeTypes)
          _tmpMimeTypes = __converters.stringToMimeTypes(_tmp)
          _result = ClipboardFileInfo(_tmpId,_tmpDisplayName,_tmpSize,_tmpOrientation,_tmpMimeTypes)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'dev.garroren.florisboard.ime.clipboard.provider.ClipboardFileInfo'.")
        }
        _result
      } finally {
        // Runs on both the success and the error path, so the prepared statement is closed before
        // the call returns.
        _stmt.close()
      }
    }
  }

  /**
   * Does the same lookup as getById but returns the unread Cursor: an unknown uid gives an empty
   * cursor instead of an error.
   */
  public override fun getCursorById(uid: Long): Cursor {
    val _sql: String = "SELECT * FROM clipboard_files WHERE _id == (?)"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, uid)
    val _tmpResult: Cursor = __db.query(_statement)
    return _tmpResult
  }

  /**
   * projection is a comma-separated list used piece by piece without trimming, so
   * "_display_name,_size" becomes `_display_name`,`_size` and a`b becomes `a``b`. An unknown name,
   * including one with a stray space, makes the query fail.
   */
  public override fun getCursorByIdWithColumns(uid: Long, projection: String): Cursor {
    // Column names cannot be bound as values, so each one is quoted as an identifier instead.
    val _columns: String = projection.split(",").joinToString(",") { "`" + it.replace("`", "``") + "`" }
    val _sql: String = "SELECT " + _columns + " FROM clipboard_files WHERE _id == (?)"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, uid)
    val _tmpResult: Cursor = __db.query(_statement)
    return _tmpResult
  }

  public override fun getAll(): List<ClipboardFileInfo> {
    val _sql: String = "SELECT `clipboard_files`.`_id` AS `_id`, `clipboard_files`.`_display_name` AS `_display_name`, `clipboard_files`.`_size` AS `_size`, `clipboard_files`.`orientation` AS `orientation`, `clipboard_files`.`mimeTypes` AS `mimeTypes` FROM clipboard_files"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These fixed positions hold only because the SELECT names the five columns in exactly
        // this order, so the two must change together.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfDisplayName: Int = 1
        val _columnIndexOfSize: Int = 2
        val _columnIndexOfOrientation: Int = 3
        val _columnIndexOfMimeTypes: Int = 4
        val _result: MutableList<ClipboardFileInfo> = mutableListOf<ClipboardFileInfo>()
        while (_stmt.step()) {
          val _item: ClipboardFileInfo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpMimeTypes: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfMimeTypes)
          _tmpMimeTypes = __converters.stringToMimeTypes(_tmp)
          _item = ClipboardFileInfo(_tmpId,_tmpDisplayName,_tmpSize,_tmpOrientation,_tmpMimeTypes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id with no matching row deletes nothing and does not throw.
   */
  public override fun delete(id: Long): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM clipboard_files WHERE _id == (?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because this DAO creates its own Converters; ClipboardFilesDatabase_Impl reports this
     * list for ClipboardFilesDao.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
