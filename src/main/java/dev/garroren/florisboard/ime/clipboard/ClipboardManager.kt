/*
 * Keeps the clipboard history in two Room databases, one for items and one for copied image files,
 * and mirrors the item table into a StateFlow. Every write, including recording a new system clip,
 * goes through update(). update() runs the write on an IO coroutine under a mutex and then
 * re-reads all items, so the flow reflects the table after the last write. Clips are recorded only
 * after startListening is called. paste writes to the editor and leaves both databases unchanged.
 */
package dev.garroren.florisboard.ime.clipboard

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.view.inputmethod.InputContentInfo
import dev.garroren.florisboard.BuildConfig
import dev.garroren.florisboard.editorInstance
import dev.garroren.florisboard.ime.clipboard.provider.ClipboardFileInfo
import dev.garroren.florisboard.ime.clipboard.provider.ClipboardFilesDatabase
import dev.garroren.florisboard.ime.clipboard.provider.ClipboardHistoryDatabase
import dev.garroren.florisboard.ime.clipboard.provider.ClipboardItem
import dev.garroren.florisboard.ime.clipboard.provider.ItemType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import android.content.ClipboardManager as SystemClipboardManager

/**
 * Records each new primary clip of the system clipboard in the clipboard history (images are
 * copied into the clipboard files store first), and pastes, pins and deletes history items.
 */
class ClipboardManager(private val context: Context) {
    companion object {
        /**
         * This is the authority of the content URIs that fileUri builds. The id in their last
         * segment is also the file's name in filesDir and its key in the files table.
         */
        const val FILES_AUTHORITY = BuildConfig.APPLICATION_ID + ".provider.clipboard"

        fun fileUri(id: Long): Uri = Uri.parse("content://$FILES_AUTHORITY/clips/$id")

        fun filesDir(context: Context): File = File(context.filesDir, "clipboard_files")
    }

    private val systemClipboard = context.getSystemService(SystemClipboardManager::class.java)!!
    private val editorInstance by context.editorInstance()
    /**
     * Both databases are opened on first use.
     */
    val historyDatabase by lazy { ClipboardHistoryDatabase.new(context) }
    val filesDatabase by lazy { ClipboardFilesDatabase.new(context) }
    /**
     * SupervisorJob keeps one failing write from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The mutex serialises each write together with its re-read, so two quick updates cannot
     * publish out of order.
     */
    private val writeLock = Mutex()

    private val _history = MutableStateFlow(ClipboardHistory.EMPTY)
    val history: StateFlow<ClipboardHistory> = _history.asStateFlow()

    fun startListening() {
        // Each call adds another listener. Only the primary clip at the moment of the change is
        // recorded, and a null clip is ignored.
        systemClipboard.addPrimaryClipChangedListener { systemClipboard.primaryClip?.let(::record) }
    }

    /** Reads the history from the database, for the first look at it. */
    fun loadHistory() = update { }

    private fun record(clip: ClipData) {
        val description = clip.description
        // Only the first item of a multi-item clip is kept. A clip with no items records nothing.
        val item = clip.takeIf { it.itemCount > 0 }?.getItemAt(0) ?: return
        val mimeTypes = (0 until description.mimeTypeCount).map { description.getMimeType(it) }
        // The time is taken when the clip changes, not when the queued write runs, so the order
        // follows copy time.
        val now = System.currentTimeMillis()
        update {
            val entry = if (item.uri != null && description.hasMimeType("image/*")) {
                ClipboardItem(type = ItemType.IMAGE, text = null, uri = storeFile(item.uri, mimeTypes), creationTimestampMs = now, mimeTypes = mimeTypes)
            } else {
                // Empty text and text that cannot be coerced are dropped. return@update ends only
                // the write, and the history is still republished.
                val text = item.coerceToText(context)?.toString()?.takeIf { it.isNotEmpty() } ?: return@update
                // A clip equal to the newest entry is the same clip again, not a new one.
                if (historyDatabase.clipboardItemDao().getAll().firstOrNull()?.text == text) return@update
                ClipboardItem(type = ItemType.TEXT, text = text, uri = null, creationTimestampMs = now, mimeTypes = listOf(ClipDescription.MIMETYPE_TEXT_PLAIN))
            }
            // Images skip the duplicate check, so copying the same image twice makes two entries
            // and two stored files.
            historyDatabase.clipboardItemDao().insert(entry)
        }
    }

    /** Copies the clip's file into the files store and returns the URI the files provider serves it under. */
    private fun storeFile(source: Uri, mimeTypes: List<String>): Uri {
        val id = System.nanoTime()
        val dest = File(filesDir(context).apply { mkdirs() }, id.toString())
        // The whole stream is copied before any row is written, so a failed copy adds no table
        // row. The !! throws when the resolver returns no stream.
        context.contentResolver.openInputStream(source)!!.use { input -> dest.outputStream().use { input.copyTo(it) } }
        // The display name comes from the source's OpenableColumns, then the URI's last segment,
        // then the id.
        val name = context.contentResolver.query(source, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: source.lastPathSegment ?: id.toString()
        // Orientation is stored as 0. The size is the copied file's length.
        filesDatabase.clipboardFilesDao().insert(ClipboardFileInfo(id, name, dest.length(), 0, mimeTypes))
        return fileUri(id)
    }

    /** Commits the item to the editor: its text, or its image as content. */
    fun paste(item: ClipboardItem) {
        // An image without a URI falls to the text branch, and with null text it commits an empty
        // string.
        if (item.type == ItemType.IMAGE && item.uri != null) {
            val info = InputContentInfo(item.uri, ClipDescription("clipboard image", item.mimeTypes.toTypedArray()))
            editorInstance.commitContent(info)
        } else {
            editorInstance.commitText(item.text.orEmpty())
        }
    }

    /**
     * Writes a copy with the flag set. The item passed in keeps its old flag, and the UI sees the
     * change only through the republished history.
     */
    fun pin(item: ClipboardItem) = update { historyDatabase.clipboardItemDao().update(item.copy(isPinned = true)) }

    fun unpin(item: ClipboardItem) = update { historyDatabase.clipboardItemDao().update(item.copy(isPinned = false)) }

    /**
     * For an image, the file id is read back from the URI's last segment as fileUri wrote it. Both
     * the files row and the file on disk are then removed. A URI without a numeric last segment
     * removes only the history row.
     */
    fun delete(item: ClipboardItem) = update {
        historyDatabase.clipboardItemDao().delete(item)
        if (item.type == ItemType.IMAGE) {
            item.uri?.lastPathSegment?.toLongOrNull()?.let { id ->
                filesDatabase.clipboardFilesDao().delete(id)
                File(filesDir(context), id.toString()).delete()
            }
        }
    }

    /** Runs a write off the main thread, then publishes the history anew. */
    private fun update(write: () -> Unit) {
        // Returns at once. Callers cannot wait for the write or see its failure.
        scope.launch {
            writeLock.withLock {
                write()
                // Re-reads the whole table after each write instead of patching the current value.
                _history.value = ClipboardHistory(historyDatabase.clipboardItemDao().getAll())
            }
        }
    }
}
