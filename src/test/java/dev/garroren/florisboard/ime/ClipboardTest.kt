/*
 * Tests clipboard history. Copies on the system clipboard must reach the app's manager, and the
 * keyboard's clipboard layout must paste, pin and delete them. It also covers the pinned, recent
 * and other split, image clips served through a content provider, and opening databases written at
 * older schema versions. History updates arrive asynchronously, so checks poll the manager's
 * history with waitFor. Database queries go through offMain because Room refuses them on the main
 * thread by default.
 */
package dev.garroren.florisboard.ime

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.FlorisApplication
import dev.garroren.florisboard.ime.clipboard.ClipboardHistory
import dev.garroren.florisboard.ime.clipboard.provider.ClipboardHistoryDatabase
import dev.garroren.florisboard.ime.clipboard.provider.ClipboardItem
import dev.garroren.florisboard.ime.clipboard.provider.ItemType
import dev.garroren.florisboard.offMain
import dev.garroren.florisboard.startKeyboard
import dev.garroren.florisboard.stopKeyboards
import dev.garroren.florisboard.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ClipboardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeKeyboards() = stopKeyboards()

    private val app = ApplicationProvider.getApplicationContext<FlorisApplication>()
    /**
     * A getter, so each access reads the application's current manager.
     */
    private val manager get() = app.clipboardManager.value
    private val systemClipboard get() = app.getSystemService(ClipboardManager::class.java)!!

    private fun copyText(text: String) {
        systemClipboard.setPrimaryClip(ClipData.newPlainText("copied", text))
        // Returns only once the manager has recorded the text, so later copies and UI checks see
        // it.
        waitFor { manager.history.value.all.any { it.text == text } }
    }

    @Test
    fun copiedTextIsShownInTheClipboardLayoutAndPastedOnTap() {
        val keyboard = startKeyboard()
        copyText("copied words")
        compose.onNodeWithContentDescription("Clipboard").performClick()
        compose.onNodeWithText("Recent").assertExists()
        compose.onNodeWithText("copied words").performClick()
        assertEquals("copied words", keyboard.text)
    }

    @Test
    fun pinningMovesAnItemToPinnedAndDeleteRemovesIt() {
        startKeyboard()
        copyText("first")
        copyText("second")
        compose.onNodeWithContentDescription("Clipboard").performClick()
        // Index 1 is the older item, first, as the check below shows, so the newest item is listed
        // first.
        compose.onAllNodes(hasContentDescription("Pin"))[1].performClick()
        waitFor { manager.history.value.pinned.map { it.text } == listOf("first") }
        assertEquals(listOf("second"), manager.history.value.recent.map { it.text })
        compose.onAllNodesWithText("Pinned")[0].assertExists()
        compose.onNodeWithContentDescription("Unpin").performClick()
        waitFor { manager.history.value.pinned.isEmpty() }
        // With nothing pinned, Delete at [0] removes the newest item, second, leaving first.
        compose.onAllNodes(hasContentDescription("Delete"))[0].performClick()
        waitFor { manager.history.value.all.map { it.text } == listOf("first") }
    }

    @Test
    fun historySplitsPinnedRecentAndOlderItems() {
        val now = System.currentTimeMillis()
        // Ages are set relative to now, so one item is one second old and two are six minutes old,
        // on either side of the recent cut-off.
        fun item(id: Long, ageMs: Long, pinned: Boolean = false) =
            ClipboardItem(id, ItemType.TEXT, "t$id", null, now - ageMs, pinned, listOf("text/plain"))
        val history = ClipboardHistory(listOf(item(1, 1_000), item(2, 6 * 60_000), item(3, 6 * 60_000, pinned = true)))
        // A pinned item appears only under pinned, whatever its age.
        assertEquals(listOf(3L), history.pinned.map { it.id })
        assertEquals(listOf(1L), history.recent.map { it.id })
        assertEquals(listOf(2L), history.other.map { it.id })
    }

    @Test
    fun imageClipIsServedByTheFilesProvider() {
        // 321 bytes gives a size that the provider must report exactly.
        val image = File(app.cacheDir, "photo.png").apply { writeBytes(ByteArray(321) { it.toByte() }) }
        systemClipboard.setPrimaryClip(ClipData(ClipDescription("photo", arrayOf("image/png")), ClipData.Item(Uri.fromFile(image))))
        waitFor { manager.history.value.all.any { it.type == ItemType.IMAGE } }
        // single holds because the image is the only history item in this test.
        val uri = manager.history.value.all.single().uri!!
        val (name, size) = offMain {
            // With a null projection the provider still returns display name and size.
            app.contentResolver.query(uri, null, null, null, null)!!.use {
                it.moveToFirst()
                it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) to it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))
            }
        }
        assertEquals("photo.png" to 321L, name to size)
        val projected = offMain {
            app.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME), null, null, null)!!.use {
                it.moveToFirst()
                // With an explicit projection, the columns come back in the order asked.
                listOf(it.columnNames.toList(), it.getLong(0), it.getString(1))
            }
        }
        assertEquals(listOf(listOf(OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME), 321L, "photo.png"), projected)
        // The stream yields the whole file, all 321 bytes.
        assertEquals(321, app.contentResolver.openInputStream(uri)!!.use { it.readBytes().size })
    }

    private fun openOldDatabase(version: Int): List<ClipboardItem> {
        // The version 3 table has two extra flag columns that version 2 lacks.
        val flags = if (version == 3) ", `isSensitive` INTEGER NOT NULL DEFAULT 0, `isRemoteDevice` INTEGER NOT NULL DEFAULT 0" else ""
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("clipboard_history").apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE `clipboard_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `text` TEXT, `uri` TEXT, `creationTimestampMs` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `mimeTypes` TEXT NOT NULL$flags)")
            db.execSQL("CREATE INDEX `index_clipboard_history__id` ON `clipboard_history` (`_id`)")
            val sensitive = if (version == 3) ", 1, 0" else ""
            // For version 3 the row is marked sensitive and not remote. Type 1 is read back as
            // text and 1 as pinned.
            db.execSQL("INSERT INTO clipboard_history VALUES (7, 1, 'kept', NULL, 1000, 1, 'text/plain'$sensitive)")
            // Sets SQLite's user version, which Room reads to decide how to bring the file up to
            // date.
            db.version = version
        }
        // Opening through ClipboardHistoryDatabase must upgrade the old file before the rows are
        // read.
        return offMain { ClipboardHistoryDatabase.new(app).clipboardItemDao().getAll() }
    }

    @Test
    fun version3DatabaseOpensWithItsRowsAndFlags() {
        val item = openOldDatabase(3).single()
        // The upgraded row keeps its id, values and sensitive flag.
        assertEquals(ClipboardItem(7, ItemType.TEXT, "kept", null, 1000, true, listOf("text/plain"), isSensitive = true), item)
    }

    @Test
    fun version2DatabaseOpensWithItsRows() {
        val item = openOldDatabase(2).single()
        // A version 2 row gains the new flags at their defaults.
        assertEquals(ClipboardItem(7, ItemType.TEXT, "kept", null, 1000, true, listOf("text/plain")), item)
    }
}
