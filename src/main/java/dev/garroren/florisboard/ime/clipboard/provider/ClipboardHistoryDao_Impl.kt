/*
 * Implements ClipboardHistoryDao over Room's SQLite statement API. Three adapters built in init
 * hold the insert, delete and update SQL. Insert and update share one binding routine for the nine
 * columns. Each public method runs through performBlocking on the held database, with writes
 * inside a transaction and getAll as a read-only call. Type, URI and MIME list values pass through
 * one private Converters instance in both directions.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import android.net.Uri
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * DAO over the clipboard_history table; every call runs on the database passed in here.
 */
class ClipboardHistoryDao_Impl(
  __db: RoomDatabase,
) : ClipboardHistoryDao {
  private val __db: RoomDatabase

  /**
   * A converter instance of its own, not one supplied by the database builder, which matches the
   * empty getRequiredConverters below.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfClipboardItem: EntityInsertAdapter<ClipboardItem>

  private val __deleteAdapterOfClipboardItem: EntityDeleteOrUpdateAdapter<ClipboardItem>

  private val __updateAdapterOfClipboardItem: EntityDeleteOrUpdateAdapter<ClipboardItem>

  init {
    this.__db = __db
    this.__insertAdapterOfClipboardItem = object : EntityInsertAdapter<ClipboardItem>() {
      // An id of 0 becomes NULL, so SQLite assigns the next row id.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `clipboard_history` (`_id`,`type`,`text`,`uri`,`creationTimestampMs`,`isPinned`,`mimeTypes`,`is_sensitive`,`is_remote_device`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ClipboardItem) {
        bindColumns(statement, entity)
      }
    }
    // Matches by _id only, so the other fields of the passed item do not matter.
    this.__deleteAdapterOfClipboardItem = object : EntityDeleteOrUpdateAdapter<ClipboardItem>() {
      protected override fun createQuery(): String = "DELETE FROM `clipboard_history` WHERE `_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ClipboardItem) {
        statement.bindLong(1, entity.id)
      }
    }
    // Rewrites every column of the row whose _id matches. The id is bound twice, once as the new
    // value and once in WHERE.
    this.__updateAdapterOfClipboardItem = object : EntityDeleteOrUpdateAdapter<ClipboardItem>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `clipboard_history` SET `_id` = ?,`type` = ?,`text` = ?,`uri` = ?,`creationTimestampMs` = ?,`isPinned` = ?,`mimeTypes` = ?,`is_sensitive` = ?,`is_remote_device` = ? WHERE `_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ClipboardItem) {
        bindColumns(statement, entity)
        // Parameter 10 is the WHERE id. If no row matches, nothing is updated and no error is
        // raised.
        statement.bindLong(10, entity.id)
      }
    }
  }

  // Parameter indices are 1-based and follow the column order of the insert and update queries.
  private fun bindColumns(statement: SQLiteStatement, entity: ClipboardItem) {
    // For example, an item with id 0 gets the next rowid. An item with id 5 is inserted as 5, and
    // the insert aborts if row 5 already exists.
    statement.bindLong(1, entity.id)
    // The type is stored as the converter's integer.
    statement.bindLong(2, __converters.itemTypeToInt(entity.type).toLong())
    val _tmpText: String? = entity.text
    // A null text is bound as SQL NULL, as images have no text.
    if (_tmpText == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpText)
    }
    // The URI is stored as text through the converter. A null result stays NULL.
    val _tmpUri: String? = __converters.uriToString(entity.uri)
    if (_tmpUri == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpUri)
    }
    statement.bindLong(5, entity.creationTimestampMs)
    // Booleans are stored as 0 or 1, and getAll reads any nonzero value as true.
    statement.bindLong(6, if (entity.isPinned) 1L else 0L)
    statement.bindText(7, __converters.mimeTypesToString(entity.mimeTypes))
    statement.bindLong(8, if (entity.isSensitive) 1L else 0L)
    statement.bindLong(9, if (entity.isRemoteDevice) 1L else 0L)
  }

  /**
   * Returns the rowid that SQLite assigned, or the one it kept.
   */
  public override fun insert(item: ClipboardItem): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfClipboardItem.insertAndReturnId(_connection, item)
  }

  public override fun update(item: ClipboardItem) {
    performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfClipboardItem.handle(_connection, item)
    }
  }

  public override fun delete(item: ClipboardItem) {
    performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfClipboardItem.handle(_connection, item)
    }
  }

  public override fun getAll(): List<ClipboardItem> {
    val _sql: String = "SELECT * FROM clipboard_history ORDER BY creationTimestampMs DESC"
    // Read-only and outside a transaction.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the column order of SELECT * does not matter. A
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfUri: Int = getColumnIndexOrThrow(_stmt, "uri")
        val _columnIndexOfCreationTimestampMs: Int = getColumnIndexOrThrow(_stmt, "creationTimestampMs")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfMimeTypes: Int = getColumnIndexOrThrow(_stmt, "mimeTypes")
        val _columnIndexOfIsSensitive: Int = getColumnIndexOrThrow(_stmt, "is_sensitive")
        val _columnIndexOfIsRemoteDevice: Int = getColumnIndexOrThrow(_stmt, "is_remote_device")
        val _result: MutableList<ClipboardItem> = mutableListOf<ClipboardItem>()
        while (_stmt.step()) {
          val _tmpText: String? = if (_stmt.isNull(_columnIndexOfText)) null else _stmt.getText(_columnIndexOfText)
          val _tmpUri: Uri? = __converters.stringToUri(if (_stmt.isNull(_columnIndexOfUri)) null else _stmt.getText(_columnIndexOfUri))
          // Arguments are positional and follow ClipboardItem's constructor parameter order.
          _result.add(ClipboardItem(
            _stmt.getLong(_columnIndexOfId),
            __converters.intToItemType(_stmt.getLong(_columnIndexOfType).toInt()),
            _tmpText,
            _tmpUri,
            _stmt.getLong(_columnIndexOfCreationTimestampMs),
            _stmt.getLong(_columnIndexOfIsPinned) != 0L,
            __converters.stringToMimeTypes(_stmt.getText(_columnIndexOfMimeTypes)),
            _stmt.getLong(_columnIndexOfIsSensitive) != 0L,
            _stmt.getLong(_columnIndexOfIsRemoteDevice) != 0L,
          ))
        }
        _result
      } finally {
        // Closes the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because Converters is created directly in this DAO, not supplied when the database is
     * built.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
