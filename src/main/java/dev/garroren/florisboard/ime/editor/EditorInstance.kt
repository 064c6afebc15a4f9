package dev.garroren.florisboard.ime.editor

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The keyboard's view of the current editor, acting through the input connection the service hands in. */
class EditorInstance {
    private var inputConnection: InputConnection? = null
    private var editorInfo: EditorInfo? = null

    private val _activeContentFlow = MutableStateFlow(EditorContent())
    val activeContentFlow: StateFlow<EditorContent> = _activeContentFlow.asStateFlow()

    fun startInput(ic: InputConnection?, info: EditorInfo?) {
        inputConnection = ic
        editorInfo = info
        refresh()
    }

    fun finishInput() {
        inputConnection = null
        _activeContentFlow.value = EditorContent()
    }

    /** The editor's content read now, or null without an editor. */
    fun expectedContent(): EditorContent? {
        val ic = inputConnection ?: return null
        val before = ic.getTextBeforeCursor(MAX_CHARS, 0)?.toString() ?: ""
        val selected = ic.getSelectedText(0)?.toString() ?: ""
        val after = ic.getTextAfterCursor(MAX_CHARS, 0)?.toString() ?: ""
        return EditorContent(before, selected, after, EditorRange(before.length, before.length + selected.length))
    }

    /** Reads the editor again, after an edit or a selection change. */
    fun refresh() {
        _activeContentFlow.value = expectedContent() ?: EditorContent()
    }

    fun commitText(text: String) {
        inputConnection?.commitText(text, 1)
        refresh()
    }

    fun commitContent(info: InputContentInfo) {
        inputConnection?.commitContent(info, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null)
        refresh()
    }

    fun setSelection(start: Int, end: Int) {
        inputConnection?.setSelection(start, end)
        refresh()
    }

    /** Deletes the selection, or else the character before the cursor. */
    fun deleteBackwards() {
        val ic = inputConnection ?: return
        if (activeContentFlow.value.selectedText.isNotEmpty()) ic.commitText("", 1) else ic.deleteSurroundingText(1, 0)
        refresh()
    }

    /** Replaces the word before the cursor with [text] and a space. */
    fun replaceCurrentWord(text: String) {
        inputConnection?.deleteSurroundingText(activeContentFlow.value.currentWordText.length, 0)
        commitText("$text ")
    }

    /** Runs the editor's IME action, or sends Enter where it has none. */
    fun performEnter() {
        val ic = inputConnection ?: return
        val action = (editorInfo?.imeOptions ?: 0) and EditorInfo.IME_MASK_ACTION
        val multiLine = ((editorInfo?.inputType ?: 0) and EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0
        if (!multiLine && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            ic.performEditorAction(action)
        } else {
            ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
        refresh()
    }

    companion object {
        private const val MAX_CHARS = 1000
    }
}
