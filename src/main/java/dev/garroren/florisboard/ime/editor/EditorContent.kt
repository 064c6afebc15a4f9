package dev.garroren.florisboard.ime.editor

/** A selection in the editor's text; start and end are -1 when unknown. */
data class EditorRange(val start: Int, val end: Int) {
    val length: Int get() = end - start
    val isValid: Boolean get() = start >= 0 && end >= start
}

/** What the editor holds around the cursor, as last read from the input connection. */
data class EditorContent(
    val textBeforeSelection: String = "",
    val selectedText: String = "",
    val textAfterSelection: String = "",
    val selection: EditorRange = EditorRange(-1, -1),
    val composingText: String = "",
) {
    val text: String get() = textBeforeSelection + selectedText + textAfterSelection

    /** The letters (and apostrophes) right before the cursor. */
    val currentWordText: String get() = textBeforeSelection.takeLastWhile { it.isLetter() || it == '\'' }
}
